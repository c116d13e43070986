/*
 * Robolectric test that both feed adapters place a new category header above the loading footer,
 * and that removing the footer reports the footer's own row as removed. removedRow catches that
 * report through an adapter data observer.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import net.miletix.android.model.Category;
import net.miletix.android.model.Post;
import net.miletix.android.model.TabletPostsGroup;
import net.miletix.android.ui.PostsAdapter;
import net.miletix.android.ui.TabletPostsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedAdaptersTest {

    @Test
    public void headersGoAboveTheFooterAndTheFooterGoesAtItsOwnRow() {
        // rows: post, post, header, footer
        PostsAdapter posts = new PostsAdapter(App.instance, new ArrayList<>(Arrays.asList(new Post(), new Post())));
        // While more pages are expected, the adapter keeps a footer row after the items.
        posts.setHasMore(true);
        posts.addCategory(new Category(13, "Sport"));
        // The header is keyed by its row: two posts take rows 0 and 1, so the header sits at 2 and
        // the footer moves to 3.
        assertEquals("[2]", posts.getCategories().keySet().toString());
        assertEquals(3, removedRow(posts));

        // rows: group, header, footer
        TabletPostsAdapter groups = new TabletPostsAdapter(App.instance, new ArrayList<>(Arrays.asList(new TabletPostsGroup())));
        groups.setHasMore(true);
        groups.addCategory(new Category(13, "Sport"));
        // One group takes row 0, so the header is at 1 and the footer at 2.
        assertEquals("[1]", groups.getCategories().keySet().toString());
        assertEquals(2, removedRow(groups));
    }

    /**
     * The row that removeLoadingView reports removed.
     */
    private static int removedRow(RecyclerView.Adapter<?> adapter) {
        // Starts at -1 so that a removal that is never reported shows as -1 rather than as a valid
        // row.
        final int[] removed = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] = positionStart;
            }
        });
        // Each adapter is cast to its own class in order to call its removeLoadingView.
        if (adapter instanceof PostsAdapter) {
            ((PostsAdapter) adapter).removeLoadingView();
        } else {
            ((TabletPostsAdapter) adapter).removeLoadingView();
        }
        return removed[0];
    }
}
