/*
 * Stores the user's DIY and recorded rings in a table of the app database and turns rows back into
 * RingInfo objects. The database is opened writable in the constructor and stays open until
 * dispose closes the helper. addDiy stamps each row with the insert time and with whether
 * recording started from an activity page. The two query methods read either all rows or only
 * those flagged rows, newest first. Rows are addressed by their _id, which addDiy writes back into
 * the RingInfo as a string.
 */
package com.ixvitro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvitro.activities.ActivitiesDetailActivity;
import com.ixvitro.activities.ActivityInfoActivity;
import com.ixvitro.manager.AppManager;
import com.torvira.api.bean.Ring.RingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's local DIY and recorded rings. Rows read back are local DIY rings (source 8).
 */
public class DiyDao {

    private static final String TABLE = "diy";
    /**
     * query reads columns by index, so _id must stay at 0 and duration at 5; isActivity and
     * createTime are never read back.
     */
    private static final String[] COLUMNS = {"_id", "track", "playurl", "diySourcePath", "sourceId", "duration"};

    private final SQLiteOpenHelper mHelper;
    private final SQLiteDatabase mDb;

    public DiyDao(Context context) {
        // onCreate runs only when the database file has no schema yet; with version 1 and an empty
        // onUpgrade, tables that already exist are left as they are.
        mHelper = new SQLiteOpenHelper(context, AppManager.DatabaseFile, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, track TEXT, "
                        + "playurl TEXT, diySourcePath TEXT, sourceId TEXT, duration INTEGER, "
                        + "isActivity INTEGER, createTime INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening here means that building the DAO touches the disk and, on first use, creates the
        // table.
        mDb = mHelper.getWritableDatabase();
    }

    public boolean addDiy(RingInfo info) {
        ContentValues values = new ContentValues();
        values.put("track", info.getTrack());
        values.put("playurl", info.getPlayurl());
        values.put("diySourcePath", info.diySourcePath);
        values.put("sourceId", info.getSourceId());
        values.put("duration", info.getDuration());
        // 活动页面进入录制的铃声
        values.put("isActivity", ActivitiesDetailActivity.isFromActivity()
                || ActivityInfoActivity.isFromActivity() ? 1 : 0);
        values.put("createTime", System.currentTimeMillis());
        // insert returns -1 on failure, and the RingInfo is then left unchanged.
        long id = mDb.insert(TABLE, null, values);
        if (id == -1) {
            return false;
        }
        // On success the caller's RingInfo gets the new row id and the local-DIY source, so it can
        // later go to updateRingPath, or its id to removeDiy.
        info.id = String.valueOf(id);
        info.setRingSource(8);
        return true;
    }

    public List<RingInfo> getRecordingList() {
        return query(null, null);
    }

    public List<RingInfo> getRecordingActivityList() {
        return query("isActivity = ?", new String[]{"1"});
    }

    private List<RingInfo> query(String selection, String[] args) {
        List<RingInfo> list = new ArrayList<RingInfo>();
        // Ordered by createTime descending so the newest recording comes first; an empty table
        // gives an empty list.
        Cursor c = mDb.query(TABLE, COLUMNS, selection, args, null, null, "createTime DESC");
        while (c.moveToNext()) {
            RingInfo info = new RingInfo();
            info.id = String.valueOf(c.getLong(0));
            info.setTrack(c.getString(1));
            info.setPlayurl(c.getString(2));
            info.setDiySourcePath(c.getString(3));
            info.setSourceId(c.getString(4));
            info.setDuration(c.getInt(5));
            info.setRingSource(8);
            list.add(info);
        }
        c.close();
        return list;
    }

    /**
     * Returns false when no row had that id, which includes a row already removed.
     */
    public boolean removeDiy(int id) {
        return mDb.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean updateRingPath(RingInfo info) {
        ContentValues values = new ContentValues();
        values.put("playurl", info.getPlayurl());
        values.put("duration", info.getDuration());
        // Only playurl and duration change; the row is found through info.getId(), so the RingInfo
        // must carry the id set by addDiy or query.
        return mDb.update(TABLE, values, "_id = ?", new String[]{info.getId()}) > 0;
    }

    /**
     * After this call, mDb must not be used again.
     */
    public void dispose() {
        mHelper.close();
    }
}
