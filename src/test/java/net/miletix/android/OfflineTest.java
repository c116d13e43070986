/*
 * Robolectric tests of the app's behaviour without a network. online() swaps the active
 * NetworkInfo on the shadowed ConnectivityManager and asserts that App.isConnected agrees. One
 * test starts with no connection and the inherited server stopped, then expects the first-run
 * dialog and an empty content area after choosing "Početna". The other test loads the home feed
 * first and then goes offline. It expects the no-connection snackbar on refresh, both on the home
 * feed and on a category tab. It then waits for the retry footer, reconnects and taps retry until
 * page 2 arrives.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.Callable;

import net.miletix.android.ui.CategoryFragment;
import net.miletix.android.ui.MainActivity;
import net.miletix.android.ui.PostsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends AppTest {

    @Test
    public void firstStartOfflineSaysAConnectionIsNeeded() {
        online(false);
        // The inherited test server is stopped as well as the connection being marked absent.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads the message view of the most recent dialog shown while the activity was set up.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(App.instance.getString(R.string.internet_needed_for_first_run), message.getText().toString());

        // "Početna" before any category has come leaves the empty screen as it is
        SavedPostsTest.chooseInDrawer(main, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the content container still holds no fragment after the drawer tap.
        assertNull(SavedPostsTest.shown(main));
    }

    @Test
    public void offlineRefreshAndLoadMoreWaitForTheConnection() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home feed is fully loaded while still online, before the connection is removed.
        HomeFeedTest.homeAdapter(main);
        online(false);
        HomeFeedTest.homeFragment(main).onRefresh();
        assertNoConnectionSnackbar(main);

        ((ViewPager) main.findViewById(R.id.fragment_home_viewpager)).setCurrentItem(3);
        CategoryFragment politika = CategoryTabTest.categoryFragment(main, 1);
        final PostsAdapter adapter = HomeFeedTest.adapter(politika);
        final RecyclerView list = politika.getView().findViewById(R.id.fragment_category_recycler);
        politika.onRefresh();
        assertNoConnectionSnackbar(main);

        // page 1 came before going offline; the footer then offers a retry instead of page 2
        waitFor("retry footer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolling to the last position on every poll makes the footer bound;
                // findViewHolderForAdapterPosition returns null for positions without a bound
                // holder.
                list.scrollToPosition(adapter.getItemCount() - 1);
                RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
                // Both conditions must hold together: five posts loaded and a retry footer as the
                // last row.
                return adapter.getPosts().size() == 5 && last instanceof PostsAdapter.RetryLoadMoreViewHolder;
            }
        });
        // The connection is restored before the click, so the retried load runs online.
        online(true);
        ((PostsAdapter.RetryLoadMoreViewHolder) list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1)).retryButton.performClick();
        waitFor("page 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollToPosition(adapter.getItemCount() - 1);
                // Six posts means page 2 added one post after the first five; index 5 is therefore
                // the first post of page 2.
                return adapter.getPosts().size() == 6;
            }
        });
        assertEquals("Samit lidera o klimatskim promjenama", adapter.getPosts().get(5).getTitle());
    }

    /**
     * Waits until the snackbar in the activity's decor view shows the no-connection string.
     */
    private static void assertNoConnectionSnackbar(final MainActivity main) throws Exception {
        waitFor("snackbar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CategoryTabTest.snackbarText(main.getWindow().getDecorView())
                        .equals(App.instance.getString(R.string.no_internet_connection));
            }
        });
    }

    /**
     * A connected Wi-Fi NetworkInfo stands for online, and a null active network for offline; the
     * assert makes sure App sees the intended state before the test goes on.
     */
    static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
        assertEquals(online, App.instance.isConnected());
    }
}
