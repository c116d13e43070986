/*
 * Drives search through the app's screens: the home toolbar's search item starts SearchActivity,
 * then an empty query and a two-page query run through its SearchFragment. A result is opened in
 * PostActivity, and a new SearchActivity must come back holding the last query. Activities are
 * built by hand from the intents Robolectric records, and searchView idles the main looper before
 * it reads the toolbar's action view.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Callable;

import net.miletix.android.ui.MainActivity;
import net.miletix.android.ui.PostActivity;
import net.miletix.android.ui.PostsAdapter;
import net.miletix.android.ui.SearchActivity;
import net.miletix.android.ui.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

    @Test
    public void searchListsPagesOpensMarkedPostsAndKeepsTheQuery() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition holds only once the main fragment exists and has its view, so the toolbar
        // below is read from a built screen.
        MainActivityTest.waitFor("main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainActivityTest.mainFragment(main) != null && MainActivityTest.mainFragment(main).getView() != null;
            }
        });
        ((Toolbar) main.findViewById(R.id.fragment_home_toolbar)).getMenu().performIdentifierAction(R.id.menu_main_search, 0);
        // Robolectric only records a started activity, so the intent is checked here and built
        // into SearchActivity below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchView field = searchView(search);
        assertTrue(!field.isIconified());
        final SearchFragment results = (SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.activity_search_content);
        final PostsAdapter adapter = HomeFeedTest.adapter(results);

        // The sleep gives background work time and the idle runs what it posted; after both, an
        // empty query must have added no posts.
        results.onQueryTextSubmit("");
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getPosts().size());

        field.setQuery("nov", true); // eight posts: a page of five, then three
        final RecyclerView list = results.getView().findViewById(R.id.fragment_category_recycler);
        waitFor("both pages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each check scrolls to the current last item so the list keeps reaching its end,
                // and it passes only when eight posts are held and eight items are shown.
                list.scrollToPosition(adapter.getItemCount() - 1);
                return adapter.getPosts().size() == 8 && adapter.getItemCount() == 8;
            }
        });
        for (int i = 0; i < 8; i++) {
            assertTrue(adapter.getPosts().get(i).getTitle().toLowerCase().contains("nov"));
        }

        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling after scrolling back gives position 0 a bound view holder to click.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("nov", open.getStringExtra("EXTRA_QUERY"));
        PostActivity post = (PostActivity) PostScreenTest.shown(Robolectric.buildActivity(PostActivity.class, open).setup().get());
        Spanned title = (Spanned) ((TextView) post.findViewById(R.id.fragment_post_title)).getText();
        // The first underline span must cover exactly the letters of the query.
        UnderlineSpan mark = title.getSpans(0, title.length(), UnderlineSpan.class)[0];
        assertEquals("nov", title.subSequence(title.getSpanStart(mark), title.getSpanEnd(mark)).toString());
        assertTrue(shadowOf((WebView) post.findViewById(R.id.fragment_post_web_view))
                .getLastLoadDataWithBaseURL().data.contains("<u><b>nov</b></u>"));

        // A new SearchActivity built without an intent still shows nov, so the last query outlives
        // the earlier activity.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("nov", searchView(again).getQuery().toString());
    }

    private static SearchView searchView(SearchActivity search) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_fragment_search).getActionView();
    }
}
