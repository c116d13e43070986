/*
 * Keeps bookmarked posts in SQLite, one row per post. The post id is the key, and the
 * Gson-serialised post is the value. The static methods use App.db directly, so App.onCreate must
 * have run first. Every query runs on the calling thread.
 */
package net.miletix.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.miletix.android.App;
import net.miletix.android.model.Post;

/**
 * Saved (bookmarked) posts. Each post is stored whole as JSON, so it can be listed and opened
 * again without a connection.
 */
public class BookmarkedPostDao {
    private static final String TAG = BookmarkedPostDao.class.getSimpleName();

    public final static String TABLE = "bookmarked_posts";

    public final static String COLUMN_ID = "id";
    public final static String COLUMN_POST = "post";

    public interface OnPostsLoadedListener {
        void onPostsLoaded(ArrayList<Post> posts);
    }

    /**
     * Because the post id is the primary key, a post can be stored at most once. This is what
     * makes the CONFLICT_REPLACE in savePost overwrite instead of duplicate.
     */
    public static String getCreateTableQuery() {
        return "CREATE TABLE " + TABLE + " ( " +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_POST + " TEXT" +
                " ) ";
    }

    public static String getDropTableQuery() {
        return "DROP TABLE IF EXISTS " + TABLE;
    }

    /**
     * Counts rows, so it is the number of distinct saved posts.
     */
    public static int getSavedCount() {
        return (int) DatabaseUtils.queryNumEntries(App.db.getReadableDatabase(), TABLE);
    }

    /**
     * Saving a post that is already saved replaces it.
     */
    public static void savePost(Post post) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, post.getId());
        cv.put(COLUMN_POST, new Gson().toJson(post));
        // If a row with this id already exists, SQLite deletes it and inserts the new JSON. Saving
        // post 5 twice therefore leaves a single row holding the second version.
        App.db.getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        Log.d(TAG, "savePost " + post.getId());
    }

    public static void deletePost(int postId) {
        // Deleting an id that is not saved affects zero rows and does nothing.
        App.db.getWritableDatabase().delete(TABLE, COLUMN_ID + "=?", new String[]{String.valueOf(postId)});
    }

    public static boolean isPostSaved(int postId) {
        return DatabaseUtils.queryNumEntries(App.db.getReadableDatabase(), TABLE,
                COLUMN_ID + "=?", new String[]{String.valueOf(postId)}) > 0;
    }

    /**
     * Newest post (highest id) first.
     */
    public static void loadAllSavedPosts(OnPostsLoadedListener listener) {
        ArrayList<Post> posts = new ArrayList<>();
        Gson gson = new Gson();
        // Only the post column is selected, so index 0 in the loop below is that JSON. Ordering by
        // id DESC puts saved posts with ids 9, 3 and 7 in the order 9, 7, 3.
        Cursor cursor = App.db.getReadableDatabase().query(TABLE, new String[]{COLUMN_POST},
                null, null, null, null, COLUMN_ID + " DESC");
        while (cursor.moveToNext()) {
            posts.add(gson.fromJson(cursor.getString(0), Post.class));
        }
        cursor.close();
        // The listener runs synchronously on the caller's thread, before this method returns.
        listener.onPostsLoaded(posts);
    }
}
