/*
 * Stores the category list from the server in SQLite and rebuilds it as a two-level tree. saveAll
 * replaces every row in one transaction, so readers never see a half-written set. getCategories
 * reads rows back in insertion order and attaches each top-level category's direct children.
 */
package net.miletix.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import net.miletix.android.model.Category;

/**
 * The categories of the last successful fetch, kept in the server's order (the row key).
 */
public class CategoryDao {

    public final static String TABLE = "categories";

    public final static String COLUMN_ID = "id";
    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_PARENT = "parent";

    public static String getCreateTableQuery() {
        // _ID is the row key and follows insertion order. The server's category id is kept in its
        // own id column, which is not unique.
        return "CREATE TABLE " + TABLE + " ( " +
                BaseColumns._ID + " INTEGER PRIMARY KEY," +
                COLUMN_ID + " INTEGER," +
                COLUMN_TITLE + " TEXT," +
                COLUMN_PARENT + " INTEGER" +
                " ) ";
    }

    public static String getDropTableQuery() {
        return "DROP TABLE IF EXISTS " + TABLE;
    }

    /**
     * Replaces the stored set with the fetched one in one transaction.
     */
    public static void saveAll(SQLiteDatabase db, List<Category> categories) {
        try {
            db.beginTransaction();
            // Clearing the table first means categories missing from the new list disappear
            // instead of lingering.
            db.delete(TABLE, null, null);
            // A single ContentValues is reused, so clear() is needed to stop values from the
            // previous category carrying over.
            final ContentValues cv = new ContentValues();
            for (Category category : categories) {
                cv.clear();
                cv.put(COLUMN_ID, category.getId());
                cv.put(COLUMN_TITLE, category.getTitle());
                cv.put(COLUMN_PARENT, category.getParent());
                db.insert(TABLE, null, cv);
            }
            // If an insert throws before this line, endTransaction rolls everything back,
            // including the delete, and the old set stays.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The top-level categories (parent 0), each with its direct subcategories.
     */
    public static ArrayList<Category> getCategories(SQLiteDatabase db) {
        ArrayList<Category> all = new ArrayList<>();
        // Sorting by _ID returns the categories in the order saveAll inserted them.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, BaseColumns._ID);
        while (cursor.moveToNext()) {
            all.add(new Category(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PARENT))));
        }
        cursor.close();

        ArrayList<Category> topLevel = new ArrayList<>();
        for (Category category : all) {
            // Only parent 0 rows become roots, and only their direct children are attached. With
            // rows (1,A,0), (2,B,1) and (3,C,2), the result is [A with subcategories [B]]; C
            // appears nowhere. The nested loop scans the full list once for each root.
            if (category.getParent() == 0) {
                for (Category sub : all) {
                    if (sub.getParent() == category.getId()) {
                        category.getSubcategories().add(sub);
                    }
                }
                topLevel.add(category);
            }
        }
        return topLevel;
    }
}
