/*
 * Opens the local SQLite file uukit.db at schema version 1 and creates the acc table on first
 * open.
 */
package com.obbedex.acc.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper to define local database.
 */
public final class AccsDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "uukit.db";
    private static final int DATABASE_VERSION = 1;

    public AccsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        // The UNIQUE constraint on package is what makes the provider's CONFLICT_IGNORE inserts
        // return -1 for a known package. switch defaults to 0 when a row is inserted without it.
        try {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);

            // acc 表
            db.execSQL("CREATE TABLE acc("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "package TEXT UNIQUE,"
                    + "switch INTEGER DEFAULT 0 "
                    + ")");
        } catch (SQLiteException e) {
            // SQLite errors during table creation are printed and not rethrown.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
