/*
 * SQLite helper for the database file p865.db at schema version 1. It creates the Timeline table
 * on first open. Each wrapper fetches the writable database itself, and beginTransaction must be
 * paired with endTransaction on the same thread.
 */
package com.alsator.p865.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database; the Timeline table holds the dated entries that the handlers write.
 */
public class Database extends SQLiteOpenHelper {
    public Database(Context context) {
        super(context, "p865.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Created only when the database file does not exist yet. Rows hold a delegate name, an
        // identifier, a container class name and an integer date.
        db.execSQL("CREATE TABLE Timeline (delegate TEXT, identifier TEXT, containerClass TEXT, dateShow INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    /**
     * Commits the transaction that beginTransaction opened.
     */
    public void endTransaction() {
        // Marking the transaction successful before ending it means endTransaction always commits
        // and never rolls back.
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
    }

    public void remove(String table, String where) {
        // The where clause is raw SQL with no bound arguments. A null where deletes every row in
        // the table.
        getWritableDatabase().delete(table, where, null);
    }

    public void save(String table, ContentValues values) {
        getWritableDatabase().insert(table, null, values);
    }
}
