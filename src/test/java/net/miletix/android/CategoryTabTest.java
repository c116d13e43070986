/*
 * Robolectric test that a category tab on the main screen loads its posts five at a time until the
 * server returns an empty page, and that a failed refresh shows an error snackbar while keeping
 * the posts already loaded. categoryFragment finds a tab's fragment among the main fragment's
 * children by the category in its arguments. snackbarText searches a view tree for the snackbar's
 * message.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.Callable;

import net.miletix.android.model.Category;
import net.miletix.android.ui.CategoryFragment;
import net.miletix.android.ui.MainActivity;
import net.miletix.android.ui.PostsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest extends AppTest {

    @Test
    public void tabPagesUntilAnEmptyPageAndShowsServerErrors() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFeedTest.homeAdapter(activity);
        ViewPager pager = activity.findViewById(R.id.fragment_home_viewpager);
        pager.setCurrentItem(3); // Politika: six posts, five a page

        // 1 is the id of the Category passed to the Politika tab, which categoryFragment matches;
        // it is a different number from the pager index 3.
        final CategoryFragment politika = categoryFragment(activity, 1);
        final PostsAdapter adapter = HomeFeedTest.adapter(politika);
        final RecyclerView list = politika.getView().findViewById(R.id.fragment_category_recycler);
        waitFor("first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getPosts().size() == 5;
            }
        });
        for (int i = 0; i < 5; i++) {
            // Every post on the first page must have Politika in the text of its categories.
            assertTrue(adapter.getPosts().get(i).getCategories().toString().contains("Politika"));
        }

        // scrolling to the footer loads more: page 2 has one post, page 3 none, which ends paging
        waitFor("paging to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scroll repeats on each poll because every new page adds rows and moves the
                // footer down. The wait ends at six posts with an item count of six, which means
                // the footer row is gone.
                list.scrollToPosition(adapter.getItemCount() - 1);
                return adapter.getPosts().size() == 6 && adapter.getItemCount() == 6;
            }
        });

        // With the server stopped, the refresh request fails.
        server.stop();
        politika.onRefresh();
        waitFor("error snackbar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return snackbarText(activity.getWindow().getDecorView()).startsWith("Greška: ");
            }
        });
        // The failed refresh leaves the six posts already shown in place.
        assertEquals(6, adapter.getPosts().size());
    }

    static CategoryFragment categoryFragment(final MainActivity activity, final int categoryId) throws Exception {
        final CategoryFragment[] found = new CategoryFragment[1];
        waitFor("category tab " + categoryId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : MainActivityTest.mainFragment(activity).getChildFragmentManager().getFragments()) {
                    // Fragments without a view are skipped, so the wait goes on until the tab has
                    // been laid out.
                    if (f instanceof CategoryFragment && f.getView() != null
                            && ((Category) f.getArguments().getParcelable("EXTRA_CATEGORY")).getId() == categoryId) {
                        found[0] = (CategoryFragment) f;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Depth-first search for the TextView with Material's snackbar_text id. It returns the first
     * non-empty text it finds, or "" when there is none, which callers read as "no snackbar yet".
     */
    static String snackbarText(View view) {
        if (view instanceof TextView && view.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbarText(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) return text;
            }
        }
        return "";
    }
}
