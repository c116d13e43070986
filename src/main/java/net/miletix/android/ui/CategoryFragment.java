/*
 * Shows one category's posts page by page, with pull-to-refresh and a load-more footer.
 * newInstance puts the Category into the fragment arguments. handleOnActivityCreated reads it
 * back, builds the adapter and requests page 1 from BackgroundWorker. Results arrive later as
 * Events.PostsFetched on the main thread. Every instance is registered on the EventBus from
 * onActivityCreated until onDetach, so each one checks the category id before using a result. The
 * page field is shared: onRefresh sets it to 1 and onLoadMore increments it before each request,
 * and the result handler reads it to decide whether to replace the list or extend it.
 */
package net.miletix.android.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import net.miletix.android.App;
import net.miletix.android.R;
import net.miletix.android.model.Category;
import net.miletix.android.model.Post;
import net.miletix.android.service.BackgroundWorker;
import net.miletix.android.service.Events;
import net.miletix.android.ui.widgets.SwipeRefreshRecyclerView;
import net.miletix.android.utils.SnackbarUtils;
import net.miletix.android.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base fragment for all lists of posts
 */
public class CategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshRecyclerView.SwipeRefreshEnabledListener,
        PostsAdapter.PostClickListener, PostsAdapter.LoadMoreListener {

    /**
     * Arguments key under which newInstance stores the Category, which handleOnActivityCreated
     * reads back.
     */
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";

    protected PostsAdapter mRecyclerAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected SwipeRefreshRecyclerView mRecyclerView;
    protected AppCompatActivity mActivity;
    protected TextView mEmptyView;

    protected boolean tabletLand;
    /**
     * Number of the page most recently requested: reset to 1 on start and refresh, incremented by
     * load-more, and read by onEventPostsFetched to choose between replacing and extending the
     * list.
     */
    protected int page = 1;

    protected Category category;
    protected ArrayList<Post> posts = new ArrayList<>();

    /**
     * Not final because handleOnActivityCreated swaps in a tag that carries the category title.
     */
    private String TAG = CategoryFragment.class.getSimpleName();

    public static Fragment newInstance(Category category) {
        Bundle args = new Bundle();
        // Arguments are restored by the framework when the fragment is recreated, so the category
        // is still available after a configuration change.
        args.putParcelable(EXTRA_CATEGORY, category);
        Fragment f = new CategoryFragment();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabletLand = getResources().getBoolean(R.bool.tablet_land);
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        mRecyclerView = view.findViewById(R.id.fragment_category_recycler);
        mSwipeRefreshLayout = view.findViewById(R.id.fragment_category_swipeContainer);
        mEmptyView = view.findViewById(R.id.fragment_category_emptyView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "[onActivityCreated]");
        // EventBus throws if the same subscriber registers twice, and onActivityCreated can run
        // again for one instance while its registration lasts until onDetach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        handleOnActivityCreated();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here ends delivery of PostsFetched events once the fragment leaves its
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The fragment must come from newInstance: without arguments, getArguments returns null and
     * this method fails. The category must be read before fetchPosts, which sends its id.
     */
    protected void handleOnActivityCreated() {
        mActivity = (AppCompatActivity) getActivity();
        // A recreated view starts again from the first page, so the next result replaces the list.
        page = 1;
        category = getArguments().getParcelable(EXTRA_CATEGORY);

        TAG = "CategoryFragment" + " (" + category.getTitle() + ")";
        Log.d(TAG, "category=" + category);

        prepareListAndAdapter();

        fetchPosts();
    }


    protected void prepareListAndAdapter() {
        // Nested scrolling is turned on only from API 21, where the platform RecyclerView call
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRecyclerView.setNestedScrollingEnabled(true);
        }

        mRecyclerAdapter = new PostsAdapter(mActivity, posts);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setSwipeRefreshEnabledListener(this);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setLoadMoreListener(this);
        mRecyclerView.setSwipeRefreshEnabledListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerAdapter.setPostClickListener(this);

    }


    protected void fetchPosts() {
        // Only a first-page request shows the pull-to-refresh spinner; later pages load without
        // it.
        if (page == 1)
            Utils.setSwipeLayoutRefreshing(mSwipeRefreshLayout, true);

        // The request runs in the background and returns nothing here; its result comes back
        // through onEventPostsFetched.
        BackgroundWorker.getInstance().fetchPosts(category.getId(), page);
    }


    @Override
    public void onLoadMore(boolean manuallyInitiated) {
        // listener for RecyclerAdapter loadMore
        Log.d(TAG, "[onLoadMore manuallyInitiated=" + manuallyInitiated + "]");
        // page is increased only when online, so an offline attempt leaves the same page to be
        // requested on retry.
        if (App.instance.isConnected()) {
            page++;
            fetchPosts();
        } else {
            // Posting to the RecyclerView runs the footer change on a later main-loop turn rather
            // than inside the current call.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerAdapter.showRetryLoadingMoreFooter();
                }
            });
            SnackbarUtils.showErrorSnackbar(mSwipeRefreshLayout, getString(R.string.no_internet_connection));
        }
    }


    @Override
    public void onRefresh() {
        // Offline, the spinner the gesture started is stopped and page is left unchanged.
        if (!App.instance.isConnected()) {
            SnackbarUtils.showErrorSnackbar(mSwipeRefreshLayout, getString(R.string.no_internet_connection));
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // A refresh starts over from page 1, which makes the result handler clear the existing
        // list.
        page = 1;
        fetchPosts();
    }

    @Override
    public void setSwipeRefreshEnabled(boolean swipeRefreshEnabled) {
        // The recycler view reports through this listener whether pull-to-refresh should be
        // allowed, and the choice is applied to the layout.
        mSwipeRefreshLayout.setEnabled(swipeRefreshEnabled);
    }

    @Override
    public void onPostClick(Post post) {
        Log.d(TAG, "onPostClick: " + post.getTitle());
        PostActivity.showPost(mActivity, post);
    }


    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPostsFetched(Events.PostsFetched event) {
        Log.d(TAG, "onEventPostsFetched "+event);
        // Every list fragment receives every result: only this category's own ones are shown.
        if (category == null || event.getCategoryId() != category.getId()) return;

        // The spinner is turned off in both branches, whichever page was requested.
        if(event.isSuccess()) {
            Utils.setSwipeLayoutRefreshing(mSwipeRefreshLayout, false);
            // A first page (start or refresh) replaces the list, since setPosts appends.
            if (page == 1) mRecyclerAdapter.getPosts().clear();
            // the first post of the first page is shown as a card
            if (event.getPosts().size() > 0 && page == 1) {
                // For example, if page 1 returns ten posts, the first becomes a card and the other
                // nine keep their display type; later pages never get a card.
                event.getPosts().get(0).setDisplayType(Post.TYPE_CARD);
            }

            mRecyclerAdapter.setPosts(event.getPosts());
            // Load-more stays on while a page returns at least one post; for example, an empty
            // page 4 turns the footer off.
            mRecyclerAdapter.setHasMore(event.getPosts().size() > 0);
        } else {
            Utils.setSwipeLayoutRefreshing(mSwipeRefreshLayout, false);
            // After a failure no further load-more is offered, and the snackbar shows the event's
            // error message.
            mRecyclerAdapter.setHasMore(false);
            mRecyclerAdapter.notifyDataSetUpdated();
            SnackbarUtils.showErrorSnackbar(mSwipeRefreshLayout, "Greška: " + event.getErrorMessage());
        }
    }
}
