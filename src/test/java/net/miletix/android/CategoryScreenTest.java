/*
 * Robolectric tests of CategoryActivity as reached from the main screen. Opened from a drawer row,
 * it shows a spinner of subcategories that filters the list. Opened from a header row of the home
 * feed, it hides the spinner and puts the category's title in the toolbar. The titles helper polls
 * the activity's content fragment until its adapter holds the expected number of posts, then
 * renders their titles as one string for comparison.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Callable;

import net.miletix.android.model.Category;
import net.miletix.android.model.Post;
import net.miletix.android.ui.CategoryActivity;
import net.miletix.android.ui.MainActivity;
import net.miletix.android.ui.PostsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest extends AppTest {

    @Test
    public void drawerCategoryShowsItsPostsAndSubcategories() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFeedTest.homeAdapter(main);
        SavedPostsTest.chooseInDrawer(main, 11); // Sport, after the six fixed rows and Vijesti Dana .. Politika
        // The started activity is only recorded, not launched, so the screen is built by hand from
        // that intent and receives the same extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());

        final CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        Spinner spinner = screen.findViewById(R.id.subcategories_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Three entries: the category itself first, then its two subcategories. Position 0 lists
        // all four posts of the category.
        assertEquals(3, spinner.getCount());
        assertEquals("Sport|Fudbal|Košarka", spinner.getItemAtPosition(0) + "|" + spinner.getItemAtPosition(1)
                + "|" + spinner.getItemAtPosition(2));
        assertEquals("[Reprezentacija slavila u prijateljskoj utakmici, Košarkaši izborili završni turnir, "
                + "Domaći klub predstavio novog trenera, Mladi plivači osvojili pet medalja]", titles(screen, 4));

        // Choosing the first subcategory narrows the list to two of the four posts shown for the
        // whole category.
        spinner.setSelection(1);
        assertEquals("[Reprezentacija slavila u prijateljskoj utakmici, Domaći klub predstavio novog trenera]",
                titles(screen, 2));
    }

    @Test
    public void homeHeaderOpensItsCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PostsAdapter home = HomeFeedTest.homeAdapter(main);
        RecyclerView list = HomeFeedTest.homeFragment(main).getView().findViewById(R.id.fragment_category_recycler);
        int header = 6; // after the six posts of the first category
        list.scrollToPosition(header);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clicking the header row starts CategoryActivity, and the intent carries the category as
        // a Parcelable under EXTRA_CATEGORY.
        list.findViewHolderForAdapterPosition(header).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Iz pera naših autora", ((Category) intent.getParcelableExtra("EXTRA_CATEGORY")).getTitle());

        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // Opened from a header, the spinner is GONE, not just invisible, and the toolbar takes the
        // passed category's title.
        assertEquals(View.GONE, screen.findViewById(R.id.subcategories_spinner).getVisibility());
        assertEquals("Iz pera naših autora", screen.getSupportActionBar().getTitle());
        // Called only to wait until four posts have loaded; the returned text is not checked.
        titles(screen, 4);
    }

    /**
     * The titles the screen's list shows, once it holds the expected number of posts.
     */
    static String titles(final CategoryActivity screen, final int count) throws Exception {
        // A one-element array lets the anonymous Callable hand the adapter it found back to this
        // method.
        final PostsAdapter[] adapter = new PostsAdapter[1];
        waitFor(count + " posts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.activity_category_content);
                // The fragment or its view may not exist yet while the screen settles, so both are
                // checked before the adapter is read; waitFor keeps polling until its deadline.
                adapter[0] = fragment == null || fragment.getView() == null ? null : HomeFeedTest.adapter(fragment);
                return adapter[0] != null && adapter[0].getPosts().size() == count;
            }
        });
        StringBuilder titles = new StringBuilder();
        for (Post post : adapter[0].getPosts()) {
            // Builds the same form as List.toString: two titles A and B give "[A, B]".
            titles.append(titles.length() == 0 ? "[" : ", ").append(post.getTitle());
        }
        return titles.append("]").toString();
    }
}
