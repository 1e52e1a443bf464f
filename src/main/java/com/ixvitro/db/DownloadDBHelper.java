/*
 * Defines the schema of download.db: one table with an autoincrement _id plus ring id, track name,
 * file path and a time value. The column names are public constants so that callers building
 * queries use the same names. An upgrade drops the table and recreates it, so any version bump
 * erases every recorded download.
 */
package com.ixvitro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Downloaded rings: one row per finished download, keyed by the ring's trackid.
 */
public class DownloadDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "download.db";
    public static final String TABLE = "table_download";
    public static final String RING_ID = "ringId";
    public static final String TRACK = "track";
    public static final String PATH = "path";
    public static final String TIME = "time";

    public DownloadDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RING_ID + " TEXT, " + TRACK + " TEXT, " + PATH + " TEXT, " + TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
