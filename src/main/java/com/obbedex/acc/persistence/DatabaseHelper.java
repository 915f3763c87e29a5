/*
 * Creates and upgrades the SQLite database that backs the acceleration switch table. A fresh
 * database gets the full table at version 4. Older databases are upgraded by adding the
 * acceleration time column.
 */
package com.obbedex.acc.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbedex.acc.persistence.Accs.Impl;

public final class DatabaseHelper extends SQLiteOpenHelper {

    private final static String DB_NAME = "uukit.db";

    /**
     * Version 4 is the first schema with acc_time. onUpgrade adds that column for any older
     * version.
     */
    private static final int DB_VERSION = 4;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private void createAccSwitcherDb(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + DB_NAME);
            // package is UNIQUE, so each package has at most one row. switch and acc_time default
            // to 0, which is closed with no time. SQLite errors here are only printed.
            db.execSQL("CREATE TABLE " + Impl.DB_TABLE +
                    "(" + Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    Impl.COLUMN_PACKAGE + " TEXT UNIQUE," +
                    Impl.COLUMN_SWITCH + " INTEGER DEFAULT 0, " +
                    Impl.COLUMN_ACC_TIME + " INTEGER DEFAULT 0)");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAccSwitcherDb(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int currentVersion, int targetVersion) {
        if(currentVersion < 4){
            // The ALTER runs in a transaction. endTransaction in finally rolls it back if marking
            // success was skipped by an exception.
            try{
                db.beginTransaction();
                db.execSQL("ALTER TABLE "+Impl.DB_TABLE+" ADD COLUMN "+Impl.COLUMN_ACC_TIME+" INTEGER default 0");
                db.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
    }
}
