/*
 * Shows the home feed: a list of posts drawn from several home categories, fetched one category at
 * a time. It starts the first background fetch, and each result event triggers the fetch for the
 * next category. Results feed either a single-column PostsAdapter or, on landscape tablets, a
 * TabletPostsAdapter of four-post groups. A fetch at index 0 clears the adapter, and later fetches
 * append a category heading plus its posts. Pull-to-refresh restarts the chain from index 0.
 * Clicks on posts and categories open PostActivity or CategoryActivity.
 */
package net.miletix.android.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.miletix.android.App;
import net.miletix.android.R;
import net.miletix.android.model.Category;
import net.miletix.android.model.HomeCategory;
import net.miletix.android.model.Post;
import net.miletix.android.model.TabletPostsGroup;
import net.miletix.android.service.BackgroundWorker;
import net.miletix.android.service.Events;
import net.miletix.android.ui.widgets.SwipeRefreshRecyclerView;
import net.miletix.android.utils.SnackbarUtils;
import net.miletix.android.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshRecyclerView.SwipeRefreshEnabledListener,
        PostsAdapter.PostClickListener,
        PostsAdapter.CategoryClickListener,
        TabletPostsAdapter.CategoryClickListener, TabletPostsAdapter.PostClickListener {

    private String TAG = HomeFragment.class.getSimpleName();

    private static final String EXTRA_HOME_CATEGORIES = "EXTRA_HOME_CATEGORIES";
    /**
     * Position in homeCategories of the category being fetched. It is set to 0 on start and on
     * refresh, and grows by one after that category's result event, whether or not that fetch
     * succeeded.
     */
    private int homeCategoryIndex;
    /**
     * Keeps a fetch round to one error snackbar. fetchPosts resets it only when a round starts at
     * index 0.
     */
    private boolean errorToastShown;
    private FrameLayout adViewContainer;
    private AdView adView;

    protected AppCompatActivity mActivity;
    protected SwipeRefreshRecyclerView mRecyclerView;
    protected TextView mEmptyView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected PostsAdapter mRecyclerAdapter;

    protected ArrayList<Post> posts = new ArrayList<>();
    /**
     * Read from resources each time the view is created. It decides which adapter and which
     * backing list (posts or postsGroups) the fragment uses.
     */
    private boolean landscapeTablet;
    private TabletPostsAdapter tabletPostsAdapter;
    private ArrayList<TabletPostsGroup> postsGroups = new ArrayList<>();
    private ArrayList<HomeCategory> homeCategories = new ArrayList<>();

    public HomeFragment() {
    }

    /**
     * Puts the home categories into the arguments bundle, so that handleOnActivityCreated can read
     * them back.
     */
    public static Fragment newInstance(ArrayList<HomeCategory> categories) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_HOME_CATEGORIES, categories);
        Fragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        landscapeTablet = getResources().getBoolean(R.bool.tablet_land);
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        mRecyclerView = view.findViewById(R.id.fragment_category_recycler);
        mSwipeRefreshLayout = view.findViewById(R.id.fragment_category_swipeContainer);
        mEmptyView = view.findViewById(R.id.fragment_category_emptyView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "[onActivityCreated]");

        // The check avoids registering twice when the activity is recreated while the fragment
        // stays attached. Registering twice would make EventBus throw.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        handleOnActivityCreated();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
        // Unregisters in onDetach, the counterpart of the register in onActivityCreated, so that
        // result events stop reaching a fragment that is no longer attached.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void handleOnActivityCreated() {
        // The categories must be read before fetchPosts runs, because fetchPosts indexes into
        // them. If the bundle holds an empty list, the get at index 0 fails.
        mActivity = (AppCompatActivity)getActivity();
        //noinspection ConstantConditions
        homeCategories = getArguments().getParcelableArrayList(EXTRA_HOME_CATEGORIES);

        // Inflated with no parent. The ad view stays hidden until something else makes it visible.
        adViewContainer = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_square_ad_recycler, null);
        adView = adViewContainer.findViewById(R.id.square_ad_view);
        adView.setVisibility(View.GONE);

        prepareListAndAdapter();

        // Restarting at 0 makes the first result clear the adapter instead of appending a
        // duplicate round.
        homeCategoryIndex = 0;
        fetchPosts();
    }

    protected void prepareListAndAdapter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection ConstantConditions
            mRecyclerView.setNestedScrollingEnabled(true);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setSwipeRefreshEnabledListener(this);

        // Exactly one of the two adapters is created, so later code must branch on landscapeTablet
        // the same way before touching an adapter.
        if (landscapeTablet) {
            tabletPostsAdapter = new TabletPostsAdapter(mActivity, postsGroups);
            mRecyclerView.setAdapter(tabletPostsAdapter);
            tabletPostsAdapter.setPostClickListener(this);
            tabletPostsAdapter.setCategoryClickListener(this);
        } else {
            mRecyclerAdapter = new PostsAdapter(mActivity, posts);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            mRecyclerAdapter.setPostClickListener(this);
            mRecyclerAdapter.setCategoryClickListener(this);
        }

        mRecyclerView.setSwipeRefreshEnabledListener(this);
        // Refresh gestures are sent to onRefresh, which either reports no connection or restarts
        // the fetch chain.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void fetchPosts() {
        // The spinner is shown, and the error flag cleared, only at the start of a round. Requests
        // for later categories run under the same spinner.
        if(homeCategoryIndex==0) {
            Utils.setSwipeLayoutRefreshing(mSwipeRefreshLayout, true);
            errorToastShown = false;
        }
        // The request is asynchronous. Its result arrives as Events.HomePostsFetched in
        // onEventHomePostsFetched, which advances the index.
        HomeCategory homeCategory = homeCategories.get(homeCategoryIndex);
        BackgroundWorker.getInstance().
                fetchHomePosts(homeCategory.getCategory(), homeCategory.getPostsToFetchCount());
    }

    @Override
    public void onRefresh() {
        // When offline, the spinner started by the gesture is stopped at once and no fetch is
        // queued.
        if(!App.instance.isConnected()) {
            SnackbarUtils.showErrorSnackbar(mSwipeRefreshLayout, getString(R.string.no_internet_connection));
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            homeCategoryIndex = 0;
            fetchPosts();
        }
    }

    @Override
    public void setSwipeRefreshEnabled(boolean enabled) {
        mSwipeRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void onPostClick(Post post) {
        Log.d(TAG, "onPostClick: " + post.getTitle());
        PostActivity.showPost(mActivity, post);
    }

    @Override
    public void onCategoryClick(Category category) {
        Log.d(TAG, "onCategoryClick");
        CategoryActivity.showCategory(getActivity(), category);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHomePostsFetched(Events.HomePostsFetched event) {
        Log.d(TAG, "onEventHomePostsFetched");
        // Only the result for the category being fetched moves the chain on: one of a round that a
        // refresh restarted is dropped, so no category is skipped or shown twice.
        if (homeCategoryIndex >= homeCategories.size()
                || !event.getCategory().equals(homeCategories.get(homeCategoryIndex).getCategory())) return;
        // Stops the spinner as soon as any category's result arrives, even though later categories
        // may still be loading.
        Utils.setSwipeLayoutRefreshing(mSwipeRefreshLayout, false);

        if(event.isSuccess()) {
            //elementi za posebno stilizovanje
            for (int i = 0; i < event.getPosts().size(); i++) {
                // Only the first post of each fetched category is shown as a card. The others
                // keep their default.
                if (i == 0) {
                    event.getPosts().get(i).setDisplayType(Post.TYPE_CARD);
                }
            }


            if(landscapeTablet) {
                // The first category (index 0) resets the adapter and gets no heading. Each later
                // category adds its heading before its posts are appended.
                if(homeCategoryIndex>0) {
                    tabletPostsAdapter.addCategory(event.getCategory());
                } else {
                    tabletPostsAdapter.getPosts().clear();
                    tabletPostsAdapter.getCategories().clear();
                }

                TabletPostsGroup group = new TabletPostsGroup();
                // The tablet layout shows one group per category, filled with the first four
                // fetched posts in order. Any extra posts are not shown, and slots without a post
                // stay empty.
                for (int j = 0; j < 4 && j < event.getPosts().size(); j++) {
                    group.getPosts()[j] = event.getPosts().get(j);
                }
                tabletPostsAdapter.append(group);
            } else {
                if(homeCategoryIndex>0) {
                    mRecyclerAdapter.addCategory(event.getCategory());
                } else {
                    mRecyclerAdapter.getPosts().clear();
                    mRecyclerAdapter.getCategories().clear();
                }

                mRecyclerAdapter.append(event.getPosts());
            }
        } else {
            // A failure after the fragment is detached is silently ignored. Because of that
            // return, the fetch chain stops there instead of advancing.
            if(!isAdded()) return;
            Utils.setSwipeLayoutRefreshing(mSwipeRefreshLayout, false);
            if(!errorToastShown) {
                SnackbarUtils.showErrorSnackbar(mSwipeRefreshLayout, "Greška: " + event.getErrorMessage());
                errorToastShown = true;
            }
        }

        // Moves the chain forward. With three home categories, the indexes go 0, 1, 2 and then 3;
        // since 3 is not less than 3, no further fetch starts.
        homeCategoryIndex += 1;
        if(homeCategoryIndex < homeCategories.size()) {
            fetchPosts();
        }
    }

}
