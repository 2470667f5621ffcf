/*
 * Opens the app's SQLite database through a lazily built shared helper and, when the file is first
 * created, adds three tables: has_read, keyed by a pair of ints, and school_cat and store_cat,
 * which share one column layout. version() reports the same schema number handed to
 * SQLiteOpenHelper.
 */
package com.belriro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "belriro.db";

    public static int version() {
        return DATABASE_VERSION;
    }

    private static final int DATABASE_VERSION = 1;

    private static DBHelper sInstance = null;

    /**
     * Keeps the application context rather than the caller's, so the cached helper does not hold
     * on to the activity or service that first asked for it.
     */
    public static DBHelper getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new DBHelper(ctx.getApplicationContext());
        }
        return sInstance;
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        addHasRead(db);
        addSchoolCat(db);
        addStoreCat(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void addHasRead(SQLiteDatabase db) {
        // The key is (f_type, f_tid): one f_tid may appear under several f_type values, but an
        // insert that repeats a pair violates the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS has_read" +
                "(f_tid INTEGER DEFAULT 0," +
                " f_type INTEGER DEFAULT 0," +
                " PRIMARY KEY (f_type, f_tid))");
    }

    private void addSchoolCat(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS school_cat" +
                "(id INTEGER DEFAULT 0," +
                " name TEXT," +
                " weight INTEGER DEFAULT 0," +
                " parentId INTEGER DEFAULT 0," +
                " PRIMARY KEY (id))");
    }

    private void addStoreCat(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS store_cat" +
                "(id INTEGER DEFAULT 0," +
                " name TEXT," +
                " weight INTEGER DEFAULT 0," +
                " parentId INTEGER DEFAULT 0," +
                " PRIMARY KEY (id))");
    }

}
