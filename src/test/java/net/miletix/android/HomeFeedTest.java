/*
 * Robolectric tests of the home feed. The test starts MainActivity and waits until the home
 * fragment's adapter holds ten categories. It then checks the header order, the post count and the
 * view types around each header. Next it fires two refreshes back to back and counts
 * HomePostsFetched events on the default EventBus until twelve have arrived. Finally it checks
 * that the feed looks exactly as before. The static helpers reach the home fragment and its
 * PostsAdapter, and the other test classes reuse them.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.miletix.android.model.Category;
import net.miletix.android.service.Events;
import net.miletix.android.ui.HomeFragment;
import net.miletix.android.ui.MainActivity;
import net.miletix.android.ui.PostsAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends AppTest {

    /**
     * The view type the adapter reports at position 0 and just after each category position; the
     * test only compares against it.
     */
    private static final int TYPE_CARD = 40;

    @Test
    public void homeCategoriesComeInOrderAndRefreshStartsAgain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PostsAdapter adapter = homeAdapter(activity);

        // Headers are read in ascending position order, so this string follows the on-screen order
        // and not the map's iteration order.
        String shown = headers(adapter).toString();
        assertEquals("[Iz pera naših autora, Nacija, Politika, Sport, Privreda, Islamska zajednica, "
                + "Obrazovanje, Društvo, Hronika, Svijet]", shown);
        // 6 posts of the first category, then 4 of each other one
        assertEquals(46, adapter.getPosts().size());
        assertEquals(TYPE_CARD, adapter.getItemViewType(0));
        // Each category position is checked on its own, so the key order does not matter: the next
        // position must be a card and the one after it must not be.
        for (Integer position : adapter.getCategories().keySet()) {
            assertEquals(TYPE_CARD, adapter.getItemViewType(position + 1));
            assertEquals(TYPE_CARD == adapter.getItemViewType(position + 2), false);
        }

        // a second pull while the first round runs starts over without doubling a category
        final HomeFetchCounter counter = new HomeFetchCounter();
        // The counter is registered before either refresh, so no event from either round is
        // missed.
        EventBus.getDefault().register(counter);
        HomeFragment home = homeFragment(activity);
        home.onRefresh();
        // The second call comes before the first round can finish, which is the overlap this part
        // of the test exercises.
        home.onRefresh();
        waitFor("refreshed feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This is an equality test, so the wait only succeeds at exactly twelve events; a
                // total that skips past twelve never satisfies it.
                return counter.count == 12;
            }
        });
        // Running the main looper lets adapter updates posted from the fetches be applied before
        // the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing with the string taken before the refresh shows that each category still
        // appears once and in the same order.
        assertEquals(shown, headers(adapter).toString());
        assertEquals(46, adapter.getPosts().size());
        assertEquals("Vlada usvojila budžet za narednu godinu", adapter.getPosts().get(0).getTitle());
    }

    /**
     * Counts HomePostsFetched events. ThreadMode.MAIN delivers them on the main thread.
     */
    public static class HomeFetchCounter {
        public int count;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(Events.HomePostsFetched event) {
            count++;
        }
    }

    /**
     * Copies the category positions, sorts them ascending and maps each one to its category's
     * title; an empty category map gives an empty list.
     */
    static List<String> headers(PostsAdapter adapter) {
        List<Integer> positions = new ArrayList<>(adapter.getCategories().keySet());
        java.util.Collections.sort(positions);
        List<String> titles = new ArrayList<>();
        for (Integer position : positions) {
            Category category = adapter.getCategories().get(position);
            titles.add(category.getTitle());
        }
        return titles;
    }

    /**
     * Searches the main fragment's child fragments and returns the first HomeFragment, or null
     * when none is attached yet.
     */
    static HomeFragment homeFragment(MainActivity activity) {
        for (Fragment fragment : MainActivityTest.mainFragment(activity).getChildFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) return (HomeFragment) fragment;
        }
        return null;
    }

    /**
     * The home feed's adapter once all eleven home categories have come.
     */
    static PostsAdapter homeAdapter(final MainActivity activity) throws Exception {
        waitFor("home feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The conditions short-circuit left to right, so each null check guards the calls
                // after it while the screen is still being built.
                return MainActivityTest.mainFragment(activity) != null && homeFragment(activity) != null
                        && homeFragment(activity).getView() != null
                        && adapter(homeFragment(activity)).getCategories().size() == 10;
            }
        });
        return adapter(homeFragment(activity));
    }

    /**
     * Finds the RecyclerView by id in the fragment's view and casts its adapter; the fragment's
     * view must already exist.
     */
    static PostsAdapter adapter(Fragment fragment) {
        return (PostsAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.fragment_category_recycler)).getAdapter();
    }
}
