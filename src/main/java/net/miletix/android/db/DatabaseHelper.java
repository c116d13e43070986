/*
 * Opens the app's SQLite database file and creates its three tables from the create statements
 * each DAO supplies.
 */
package net.miletix.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: stored categories, saved posts and the per-category post cache.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "miletix.db";
    /**
     * Raising this number makes onUpgrade run on existing installs. That drops every table, saved
     * posts included.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CategoryDao.getCreateTableQuery());
        db.execSQL(BookmarkedPostDao.getCreateTableQuery());
        db.execSQL(PostsCategoriesDao.getCreateTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(CategoryDao.getDropTableQuery());
        db.execSQL(BookmarkedPostDao.getDropTableQuery());
        db.execSQL(PostsCategoriesDao.getDropTableQuery());
        // The tables are recreated empty, so all stored data is lost on an upgrade.
        onCreate(db);
    }
}
