/*
 * One helper per process, created lazily under the class lock; the badge table is made on first
 * open and rebuilt, losing its row, when DB_VERSION rises.
 */
package com.obdetra.ngsrn.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. Table badge holds one row (id 1) with the launcher badge count.
 */
public class SqliteUtils extends SQLiteOpenHelper {

    private static final String DB_NAME = "ngsrn.db";
    private static final int DB_VERSION = 1;

    private static SqliteUtils instance;

    private SqliteUtils(Context context) {
        // The application context keeps the shared helper from holding on to an activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized SqliteUtils getInstance(Context context) {
        if (instance == null) instance = new SqliteUtils(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE badge (id INTEGER PRIMARY KEY, count INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The stored count is discarded, not migrated.
        db.execSQL("DROP TABLE IF EXISTS badge");
        onCreate(db);
    }

    /**
     * Stores the badge count, replacing the previous one.
     */
    public void saveBadge(int count) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("count", count);
        // CONFLICT_REPLACE swaps out any existing row with id 1, so this method keeps the table at
        // one row.
        getWritableDatabase().insertWithOnConflict("badge", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
