/*
 * Robolectric tests that the ad slots on the home feed, a post screen and the comments list end up
 * visible with content, and that the post cache keeps posts per category and finds them by
 * category or by slug. The screens are opened through the helpers of the other test classes,
 * against the server that AppTest starts for each test.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import net.miletix.android.db.PostsCategoriesDao;
import net.miletix.android.model.Post;
import net.miletix.android.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSlotsAndCacheTest extends AppTest {

    @Test
    public void adSlotsLoadAndShow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The returned adapter is unused; the call only brings the home feed up before its banner
        // slot is checked.
        HomeFeedTest.homeAdapter(main);
        assertShown(main.findViewById(R.id.ad_view));

        Activity post = PostScreenTest.openLink("sjecanje-na-stari-grad");
        assertShown(post.findViewById(R.id.ad_view));
        assertShown(post.findViewById(R.id.square_ad_view));

        Activity comments = CommentsTest.open("vlada-usvojila-budzet-za-narednu-godinu");
        RecyclerView list = comments.findViewById(R.id.recycler);
        list.scrollToPosition(3); // the row after the three comments
        // Idling lets RecyclerView lay out the row it scrolled to; without it,
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.square_ad_view));
    }

    @Test
    public void postCacheStoresAndFindsPostsByCategoryAndSlug() throws Exception {
        SQLiteDatabase db = App.db.getWritableDatabase();
        Post first = SavedPostsTest.fetch("vlada-usvojila-budzet-za-narednu-godinu");
        Post second = SavedPostsTest.fetch("opozicija-trazi-hitnu-sjednicu");
        assertFalse(PostsCategoriesDao.isPostFetched(db, first.getSlug()));

        // Category 1 first gets both posts, then 8957 gets the first post, then category 1 is
        // saved again with only the second, so the first post is left only under 8957.
        PostsCategoriesDao.saveAll(db, "1", Arrays.asList(first, second), true);
        PostsCategoriesDao.saveAll(db, "8957", Arrays.asList(first), true);
        PostsCategoriesDao.saveAll(db, "1", Arrays.asList(second), true); // replaces the category's rows
        assertTrue(PostsCategoriesDao.isPostFetched(db, first.getSlug()));

        // One row is expected, because after the last save category 1 holds only the second post.
        Cursor politika = PostsCategoriesDao.loadPosts(db, "1");
        assertEquals(1, politika.getCount());
        politika.moveToFirst();
        assertEquals("Opozicija traži hitnu sjednicu", politika.getString(politika.getColumnIndexOrThrow(PostsCategoriesDao.COLUMN_TITLE)));
        politika.close();

        Cursor bySlug = PostsCategoriesDao.loadPostBySlug(db, first.getSlug());
        bySlug.moveToFirst();
        assertEquals("8957", bySlug.getString(bySlug.getColumnIndexOrThrow(PostsCategoriesDao.COLUMN_CATEGORY)));
        // The stored content is expected to end with what getYouTubeVideos returns for that post.
        assertTrue(bySlug.getString(bySlug.getColumnIndexOrThrow(PostsCategoriesDao.COLUMN_CONTENT))
                .endsWith(first.getYouTubeVideos()));
        bySlug.close();
    }

    /**
     * A slot counts as shown only if it is VISIBLE and also holds at least one child view, so a
     * slot that was made visible but never filled fails. The cast requires the slot to be a
     * ViewGroup.
     */
    private static void assertShown(View slot) {
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(((ViewGroup) slot).getChildCount() > 0);
    }
}
