/*
 * Caches posts in a local SQLite table, tagging each row with the category it was saved under, so
 * the same post can be stored under several categories. getCreateTableQuery and getDropTableQuery
 * supply the schema statements, saveAll writes a batch inside one transaction, and the load
 * methods return cursors over the stored rows. The caller owns each returned Cursor and must close
 * it; isPostFetched closes its own.
 */
package net.miletix.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.List;

import net.miletix.android.model.Post;

public class PostsCategoriesDao {

    public final static String TABLE = "posts_categories";

    public final static String COLUMN_ID = "id";
    public final static String COLUMN_CATEGORY = "category";
    public final static String COLUMN_SLUG = "slug";
    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_CONTENT = "content";
    public final static String COLUMN_DATE = "date";
    public final static String COLUMN_CATEGORY_TITLE = "category_title";
    public final static String COLUMN_YOUTUBE_VIDEOS = "youtube_videos";
    public final static String COLUMN_IMAGE_FULL = "image_full";
    public final static String COLUMN_IMAGE_MEDIUM = "image_medium";
    public final static String COLUMN_IMAGE_THUMB = "image_thumb";

    /**
     * Every column except the automatic _ID key is TEXT, so the numeric post id written by saveAll
     * is stored with text affinity and must be compared as a string.
     */
    public static String getCreateTableQuery() {
        return "CREATE TABLE " + TABLE + " ( " +
                BaseColumns._ID + " INTEGER PRIMARY KEY," +
                COLUMN_CATEGORY + " TEXT," +
                COLUMN_ID + " TEXT," +
                COLUMN_SLUG + " TEXT," +
                COLUMN_TITLE + " TEXT," +
                COLUMN_CONTENT + " TEXT," +
                COLUMN_DATE + " TEXT," +
                COLUMN_CATEGORY_TITLE + " TEXT," +
                COLUMN_YOUTUBE_VIDEOS + " TEXT," +
                COLUMN_IMAGE_FULL + " TEXT," +
                COLUMN_IMAGE_MEDIUM + " TEXT," +
                COLUMN_IMAGE_THUMB + " TEXT" +
                " ) ";
    }

    /**
     * With deletePrevious set, the category's old rows are deleted inside the same transaction, so
     * if an insert fails the delete is rolled back and the old rows survive. Otherwise rows are
     * only appended, and with no unique constraint, saving the same post twice yields two rows.
     */
    public static void saveAll(final SQLiteDatabase db, final String category, final List<Post> posts, boolean deletePrevious) {
        try {

            db.beginTransaction();

            if (deletePrevious) {
                db.delete(TABLE, COLUMN_CATEGORY + "=?", new String[]{category});
            }

            // One ContentValues object serves every row; the clear() at the top of each pass keeps
            // the previous post's values from carrying over.
            final ContentValues cv = new ContentValues();

            for (final Post post : posts) {
                cv.clear();

                cv.put(COLUMN_CATEGORY, category);
                cv.put(COLUMN_ID, post.getId());
                cv.put(COLUMN_SLUG, post.getSlug());
                cv.put(COLUMN_TITLE, post.getTitle());
                cv.put(COLUMN_CATEGORY_TITLE, post.getCategoryTitle());
                // The content column holds the body with the YouTube embed markup appended, while
                // the same markup is also stored on its own in the videos column.
                cv.put(COLUMN_CONTENT, post.getContent() + post.getYouTubeVideos());
                cv.put(COLUMN_DATE, post.getDate());
                cv.put(COLUMN_YOUTUBE_VIDEOS, post.getYouTubeVideos());
                cv.put(COLUMN_IMAGE_FULL, post.getLargeImage());
                cv.put(COLUMN_IMAGE_MEDIUM, post.getLargeImage());
                cv.put(COLUMN_IMAGE_THUMB, post.getThumbnailImage());
                db.insert(TABLE, null, cv);
            }

            // Without this mark, endTransaction in the finally block rolls back every delete and
            // insert above, which is also what happens when an exception escapes the loop.
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * There is no ORDER BY, so SQLite decides the row order.
     */
    public static Cursor loadPosts(SQLiteDatabase db, String category) {
        return db.query(TABLE, null, PostsCategoriesDao.COLUMN_CATEGORY + "=?", new String[]{category}, null, null, null);
    }

    public static Cursor loadPostBySlug(SQLiteDatabase db, String slug) {
        return db.query(TABLE, null, PostsCategoriesDao.COLUMN_SLUG + "=?", new String[]{slug}, null, null, null);
    }

    public static boolean isPostFetched(SQLiteDatabase db, String slug) {

        final Cursor cursor = db.query(TABLE, new String[]{COLUMN_SLUG}, COLUMN_SLUG + " = ? ", new String[]{slug}, null, null, null);
        boolean returnValue = cursor.moveToFirst();
        cursor.close();

        return returnValue;
    }

    public static String getDropTableQuery() {
        return "DROP TABLE IF EXISTS " + TABLE;
    }
}
