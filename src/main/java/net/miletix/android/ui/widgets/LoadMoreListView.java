/*
 * ListView that asks a listener for the next page when the user scrolls to the end and reports
 * whether swipe-to-refresh should be allowed. setAdapter inflates a footer and installs the scroll
 * listener that drives both callbacks; setHasMore then shows or hides the footer and gates paging.
 * Listeners are held through weak references, so the caller must keep its own strong reference or
 * callbacks silently stop.
 */
package net.miletix.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;

import net.miletix.android.R;

public class LoadMoreListView extends ListView {

    private WeakReference<LoadMoreListener> loadMoreListener;
    private WeakReference<SwipeRefreshEnabledListener> swipeRefreshEnabledListener;

    public void setSwipeRefreshEnabledListener(SwipeRefreshEnabledListener swipeRefreshEnabledListener) {
        this.swipeRefreshEnabledListener = new WeakReference<SwipeRefreshEnabledListener>(swipeRefreshEnabledListener);
    }

    /**
     * When false, reaching the end of the list does not ask for more.
     */
    private boolean hasMore;
    /**
     * Total count at the last load request, so each total triggers at most one. Example: with 20
     * rows the end fires onLoadMore and stores 20; further scrolls at 20 do nothing until the
     * adapter grows to 40.
     */
    private int previousTotalItemCount;

    private View footerView;

    private int footerViewResId = R.layout.view_list_footer;

    public LoadMoreListView(Context context) {
        super(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The footer exists only after setAdapter has run, so call this afterwards.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;

        if (hasMore) {
            // The count check keeps a second footer from being added.
            if (getFooterViewsCount() == 0) {
                addFooterView(footerView);
            }
        } else {
            removeFooterView(footerView);
        }
    }

    /**
     * The id is read only when setAdapter inflates the footer, so a change applies from the next
     * setAdapter.
     */
    public void setFooterViewResId(int footerViewResId) {
        this.footerViewResId = footerViewResId;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = new WeakReference<LoadMoreListener>(loadMoreListener);
    }

    private void initView() {
        // Passing this as parent without attaching gives the footer ListView layout params.
        footerView = LayoutInflater.from(getContext()).inflate(footerViewResId, this, false);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only when the last item is visible and the total has changed since the
                // previous request.
                if (hasMore
                        && previousTotalItemCount != totalItemCount
                        && firstVisibleItem + visibleItemCount == totalItemCount
                        && loadMoreListener != null
                        && loadMoreListener.get() != null) {
                    loadMoreListener.get().onLoadMore();
                    previousTotalItemCount = totalItemCount;
                }

                // Swipe-to-refresh is allowed only while the first item is shown and its top is not
                // above the list's top; an empty list counts as at the top.
                int topOfFirstItem = getChildCount() == 0 ? 0 : getChildAt(0).getTop() ;
                if (swipeRefreshEnabledListener != null && swipeRefreshEnabledListener.get()!=null)
                swipeRefreshEnabledListener.get().onSwipeRefreshEnabled(firstVisibleItem == 0 && topOfFirstItem >= 0);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A footer left by the last adapter goes first, since initView inflates a new one.
        if (footerView != null) {
            removeFooterView(footerView);
        }
        initView();

        if (getFooterViewsCount() == 0) {
            // Having a footer present when super.setAdapter runs makes ListView wrap the adapter
            // for footer views, so setHasMore can add one later; it is removed again straight
            // after.
            addFooterView(footerView);
        }
        super.setAdapter(adapter);

        // Until setHasMore(true) the list shows no footer.
        removeFooterView(footerView);
    }

    /**
     * Called on the UI thread from the scroll callback when the end is reached.
     */
    public interface LoadMoreListener {
        public void onLoadMore();
    }

    /**
     * Receives true only while the list is at its very top.
     */
    public interface SwipeRefreshEnabledListener {
        public void onSwipeRefreshEnabled(boolean enabled);
    }
}
