/*
 * Checks the download table of DownloadDBHelper. Two rows that share one path are inserted, and
 * deleting by one ringId must leave the other row.
 */
package com.ixvitro.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDBHelperTest {

    /**
     * Counts the rows for a ringId through a bound argument and closes the cursor before
     * returning. The table is named literally, so if it differed from DownloadDBHelper.TABLE the
     * first count would be 0.
     */
    private static int count(SQLiteDatabase db, String ringId) {
        Cursor c = db.query("table_download", null, "ringId = ?", new String[]{ringId}, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void downloadRowIsStoredAndDeletedByRingIdAsRingItemViewDoes() {
        DownloadDBHelper helper = new DownloadDBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DownloadDBHelper.RING_ID, "600001");
        values.put(DownloadDBHelper.PATH, "/sdcard/XuanLing/MUSIC/600001.mp3");
        db.insert(DownloadDBHelper.TABLE, null, values);
        values.put(DownloadDBHelper.RING_ID, "600002");
        db.insert(DownloadDBHelper.TABLE, null, values);
        assertEquals(1, count(db, "600001"));

        // The literal selection removes only the rows of ringId 600001, while 600002 stays.
        db.delete("table_download", "ringId =?", new String[]{"600001"});
        assertEquals(0, count(db, "600001"));
        assertEquals(1, count(db, "600002"));
        helper.close();
    }
}
