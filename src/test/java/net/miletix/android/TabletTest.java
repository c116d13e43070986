/*
 * Checks the home feed in tablet landscape, where the list uses TabletPostsAdapter and each item
 * holds a group of posts, with category headers between groups. After checking counts and titles
 * and tapping the first group's third post, it refreshes the home fragment. An EventBus
 * HomePostsFetched event then delivers only two posts for the first home category, which must
 * leave that group's unfilled slot invisible.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import net.miletix.android.model.HomeCategory;
import net.miletix.android.model.Post;
import net.miletix.android.service.Events;
import net.miletix.android.ui.HomeFragment;
import net.miletix.android.ui.MainActivity;
import net.miletix.android.ui.TabletPostsAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletTest extends AppTest {

    @Test
    public void homeFeedShowsGroupsOfFourUnderTheirHeaders() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the anonymous Callable hand back the list it found, because
        // captured locals must be effectively final.
        final RecyclerView[] list = new RecyclerView[1];
        waitFor("tablet feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list[0] = main.findViewById(R.id.fragment_category_recycler);
                return list[0] != null && list[0].getAdapter() instanceof TabletPostsAdapter
                        && ((TabletPostsAdapter) list[0].getAdapter()).getCategories().size() == 10;
            }
        });
        TabletPostsAdapter adapter = (TabletPostsAdapter) list[0].getAdapter();
        assertEquals(11, adapter.getPosts().size());
        // The 21 items are the 11 post groups plus the 10 category headers.
        assertEquals(21, adapter.getItemCount());
        assertEquals("Iz pera naših autora", adapter.getCategories().get(1).getTitle());
        assertEquals("Svijet", adapter.getCategories().get(19).getTitle());
        // Every slot of all eleven groups must hold a post before the refresh below shortens one
        // of them.
        for (int group = 0; group < 11; group++) {
            for (Post post : adapter.getPosts().get(group).getPosts()) {
                assertNotNull(post);
            }
        }

        RecyclerView.ViewHolder first = list[0].findViewHolderForAdapterPosition(0);
        // post_2 is the third post of group 0, index 2 of its array, and the started intent
        // carries that post as EXTRA_POST.
        first.itemView.findViewById(R.id.post_2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(adapter.getPosts().get(0).getPosts()[2].getTitle(), ((Post) intent.getParcelableExtra("EXTRA_POST")).getTitle());
        assertEquals("Reprezentacija slavila u prijateljskoj utakmici", ((Post) intent.getParcelableExtra("EXTRA_POST")).getTitle());

        // a first category that brings only two posts fills half of its group
        HomeFragment home = HomeFeedTest.homeFragment(main);
        ArrayList<HomeCategory> homeCategories = home.getArguments().getParcelableArrayList("EXTRA_HOME_CATEGORIES");
        // Two existing posts, taken from group 1, become the first category's whole answer.
        ArrayList<Post> two = new ArrayList<>(Arrays.asList(adapter.getPosts().get(1).getPosts()).subList(0, 2));
        home.onRefresh();
        // The event arrives after the refresh has begun, as a fetched result for the first home
        // category.
        EventBus.getDefault().post(new Events.HomePostsFetched(homeCategories.get(0).getCategory()).setPosts(two));
        waitFor("refreshed tablet feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TabletPostsAdapter) list[0].getAdapter()).getCategories().size() == 10;
            }
        });
        list[0].scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View half = list[0].findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, half.findViewById(R.id.post_1).getVisibility());
        // The slot is INVISIBLE, not GONE, so it keeps its space, and the group count stays at
        // eleven.
        assertEquals(View.INVISIBLE, half.findViewById(R.id.post_2).getVisibility());
        assertEquals(11, adapter.getPosts().size());
    }
}
