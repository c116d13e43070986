/*
 * Robolectric tests of saved posts. In the first test, two posts are fetched and saved through
 * BookmarkedPostDao before the main activity is built. Drawer row 2 then opens
 * BookmarkedPostsFragment, which lists the post saved second first. A tap opens PostActivity.
 * Swiping removes each post from the DAO, the adapter and the drawer count, and the empty view
 * appears once both are gone. Choosing "Početna" brings the main screen back. The second test
 * round-trips a fetched post through the DAO and compares its fields.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import net.miletix.android.api.ApiHandler;
import net.miletix.android.db.BookmarkedPostDao;
import net.miletix.android.model.Post;
import net.miletix.android.ui.BookmarkedPostsFragment;
import net.miletix.android.ui.MainActivity;
import net.miletix.android.ui.PostActivity;
import net.miletix.android.ui.PostsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedPostsTest extends AppTest {

    @Test
    public void savedListOpensAndSwipesAwayPosts() throws Exception {
        // Both posts are saved before the activity is built.
        BookmarkedPostDao.savePost(fetch("vlada-usvojila-budzet-za-narednu-godinu"));
        BookmarkedPostDao.savePost(fetch("sjecanje-na-stari-grad"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFeedTest.homeAdapter(main);
        chooseInDrawer(main, 2);
        waitFor("saved list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(main) instanceof BookmarkedPostsFragment;
            }
        });
        // The drawer's saved count shows both stored posts.
        assertEquals(2, PostActionsTest.savedCount(main));
        final RecyclerView list = shown(main).getView().findViewById(R.id.recycler);
        final View empty = shown(main).getView().findViewById(R.id.empty_view);
        PostsAdapter adapter = (PostsAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // The post saved second is at index 0.
        assertEquals("Sjećanje na stari grad", adapter.getPosts().get(0).getTitle());
        assertEquals(View.GONE, empty.getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PostActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Swiping row 0 removes post 1007 from the DAO and the adapter at once; the drawer count
        // changes only after the main looper runs.
        swipe(list, 0);
        assertFalse(BookmarkedPostDao.isPostSaved(1007));
        assertEquals(1, adapter.getItemCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, PostActionsTest.savedCount(main));
        swipe(list, 0);
        // The empty view becomes visible once the last post is swiped away, and the DAO holds no
        // saved posts.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, BookmarkedPostDao.getSavedCount());

        // "Početna" brings the main screen back
        chooseInDrawer(main, 1);
        waitFor("main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainActivityTest.mainFragment(main) != null;
            }
        });
    }

    @Test
    public void savedPostComesBackWhole() throws Exception {
        Post fetched = fetch("vlada-usvojila-budzet-za-narednu-godinu");
        BookmarkedPostDao.savePost(fetched);
        final ArrayList<Post> loaded = new ArrayList<>();
        // The list is read right after this call, so the test needs the listener to have run by
        // then; otherwise loaded stays empty and get(0) throws.
        BookmarkedPostDao.loadAllSavedPosts(new BookmarkedPostDao.OnPostsLoadedListener() {
            @Override
            public void onPostsLoaded(ArrayList<Post> posts) {
                loaded.addAll(posts);
            }
        });
        Post post = loaded.get(0);
        assertEquals(fetched.getTitle(), post.getTitle());
        // The category title comes back as "Vijesti Dana".
        assertEquals("Vijesti Dana", post.getCategoryTitle());
        assertEquals(fetched.getDate(), post.getDate());
        assertEquals(fetched.getLargeImage(), post.getLargeImage());
        assertEquals(fetched.getThumbnailImage(), post.getThumbnailImage());
        assertEquals(3, post.getCommentsCount());
        assertEquals(fetched.getContent(), post.getContent());
        assertEquals(fetched.getCategories(), post.getCategories());
        assertEquals("Konačno dobra vijest.", post.getComments().get(0).getCommentContent());
        assertEquals(fetched.getYouTubeVideos(), post.getYouTubeVideos());
    }

    static Post fetch(String slug) throws Exception {
        // Fetches a post synchronously with execute() and unwraps it from the response body.
        return ApiHandler.getInstance().fetchPost(slug).execute().body().getPost();
    }

    static Fragment shown(MainActivity main) {
        // Returns whatever fragment is in the content container, of any type, or null when there
        // is none.
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
    }

    /**
     * As a user does it: opens the drawer and taps the row at the position (the header is 0).
     */
    static void chooseInDrawer(MainActivity main, int position) {
        DrawerLayout drawerLayout = main.findViewById(R.id.activity_main_drawer_layout);
        // Opening the drawer without animation and then running the main looper lays out its rows,
        // so getChildAt can return the view for the tapped position.
        drawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView drawer = main.findViewById(R.id.activity_main_drawer_list);
        // The child index is used as the adapter position, which holds only while the list is
        // scrolled to its top.
        drawer.performItemClick(drawer.getChildAt(position), position, drawer.getItemIdAtPosition(position));
        // the closing slide is not drawn here: it ends at once
        drawerLayout.closeDrawer(GravityCompat.START, false);
    }

    private static void swipe(RecyclerView list, int position) throws Exception {
        // Finds the ItemTouchHelper among the list's item decorations. It reads the private
        // mCallback field by reflection and calls onSwiped with LEFT for the holder at the
        // position, as a finished swipe would. Without a helper, only the looper runs.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
            }
        }
        // Runs posted updates, so the effects of the swipe are visible to the asserts that follow.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
