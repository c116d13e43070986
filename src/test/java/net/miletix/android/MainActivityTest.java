/*
 * Robolectric tests of the main activity's navigation drawer and of the category fetch made at
 * start. drawerTitles flattens the drawer rows into one string, which lets whole lists be
 * compared. One test checks only the fixed leading entries. The other waits for the main screen
 * and checks seven stored categories and the full drawer. It then runs fetchAndSaveCategories
 * again and waits for one CategoriesFetched event. Last, it checks that the shown fragment and its
 * view are kept and that the drawer is not doubled.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Callable;

import net.miletix.android.db.CategoryDao;
import net.miletix.android.model.DrawerMenuItem;
import net.miletix.android.service.BackgroundWorker;
import net.miletix.android.service.Events;
import net.miletix.android.ui.MainActivity;
import net.miletix.android.ui.MainFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void drawerListsFixedEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The categories may follow already, fetched while the activity started.
        assertTrue(drawerTitles(activity).startsWith("Početna|Spašeni članci|----|Pošalji vijest|Postavke|----|"));
    }

    @Test
    public void startFetchesStoresAndListsCategoriesOnce() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the fragment and its view must exist before the stored categories and the drawer
        // are checked.
        waitFor("main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mainFragment(activity) != null && mainFragment(activity).getView() != null;
            }
        });
        assertEquals(7, CategoryDao.getCategories(App.db.getReadableDatabase()).size());
        // Entries prefixed with two spaces are categories with a non-zero parent, as drawerTitles
        // renders them.
        assertEquals("Početna|Spašeni članci|----|Pošalji vijest|Postavke|----|Vijesti Dana|Nacija|"
                + "  Islamska zajednica|Politika|Sport|  Fudbal|  Košarka|Privreda|Društvo|  Obrazovanje|"
                + "  Hronika|  Iz pera naših autora|Svijet|", drawerTitles(activity));

        final Fragment shown = mainFragment(activity);
        View shownView = shown.getView();
        final Counter counter = new Counter();
        // Registered before the second fetch starts, so the single expected event cannot be
        // missed.
        EventBus.getDefault().register(counter);
        BackgroundWorker.getInstance().fetchAndSaveCategories();
        waitFor("second fetch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only events posted after registration are counted, so exactly one means this
                // extra fetch finished.
                return counter.count == 1;
            }
        });
        // assertSame requires the very same fragment instance and view object, so the refetch must
        // not replace or re-inflate the main screen.
        assertSame(shown, mainFragment(activity));
        assertSame(shownView, shown.getView());
        // The drawer is rebuilt from the stored categories, without doubling them (header + 19).
        assertTrue(drawerTitles(activity).endsWith("|  Iz pera naših autora|Svijet|"));
        assertEquals(20, ((ListView) activity.findViewById(R.id.activity_main_drawer_list)).getCount());
    }

    /**
     * Counts CategoriesFetched events; the default thread mode delivers each on the thread that
     * posts it.
     */
    public static class Counter {
        public int count;

        @Subscribe
        public void onEvent(Events.CategoriesFetched event) {
            count++;
        }
    }

    /**
     * Returns null when the content container holds no fragment or a fragment of another type, for
     * example the saved-posts list.
     */
    static MainFragment mainFragment(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
        return fragment instanceof MainFragment ? (MainFragment) fragment : null;
    }

    static String drawerTitles(MainActivity activity) {
        ListView drawer = activity.findViewById(R.id.activity_main_drawer_list);
        StringBuilder titles = new StringBuilder();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < drawer.getCount(); i++) {
            DrawerMenuItem item = (DrawerMenuItem) drawer.getItemAtPosition(i);
            // An item with id 7 is written as "----". A category item with a non-zero parent gets
            // a two-space indent, as in "  Fudbal|". Every other item gets its plain title, and
            // each entry ends with '|'.
            titles.append(item.getId() == 7 ? "----" : item.getCategory() != null
                    && item.getCategory().getParent() != 0 ? "  " + item.getTitle() : item.getTitle()).append('|');
        }
        return titles.toString();
    }
}
