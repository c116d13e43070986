/*
 * Shows the user's saved posts in a list where a swipe in either direction deletes a post.
 * onCreateView finds the views, and onActivityCreated sets up the toolbar and calls
 * prepareAdapter, which builds the swipe handling and a PostsAdapter over the fragment's posts
 * list. onResume then reloads every saved post through BookmarkedPostDao and hands the result to
 * the adapter. Android calls onActivityCreated before onResume, so mAdapter exists by the time the
 * load callback uses it. A swipe removes the row from the adapter, the store and the list, then
 * posts SAVED_ARTICLES_UPDATED on the EventBus so other screens can react.
 */
package net.miletix.android.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.miletix.android.App;
import net.miletix.android.R;
import net.miletix.android.db.BookmarkedPostDao;
import net.miletix.android.model.Post;
import net.miletix.android.service.Events;

import org.greenrobot.eventbus.EventBus;

/**
 * Displays fragment for saved(bookmarked) posts.
 * Saved posts are loaded through BookmarkedPostDao.
 */
public class BookmarkedPostsFragment extends Fragment implements PostsAdapter.PostClickListener {
    private static final String TAG = BookmarkedPostsFragment.class.getSimpleName();

    private AppCompatActivity mActivity;
    private App mApp;
    private RecyclerView mRecyclerView;
    private PostsAdapter mAdapter;
    private TextView mEmptyView;
    /**
     * Read from a resource in onCreateView, so it follows the current configuration; it is only
     * consulted in prepareAdapter.
     */
    private boolean mTabletLand;

    /**
     * Passed to the PostsAdapter when it is built; the swipe handler looks up posts in this list
     * by index and removes them from it.
     */
    private ArrayList<Post> posts = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTabletLand = getResources().getBoolean(R.bool.tablet_land);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bookmarked_posts, container, false);
        mRecyclerView = view.findViewById(R.id.recycler);
        mEmptyView = view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means posts bookmarked or removed on another screen show up
        // when the user returns here.
        loadSavedPosts();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "[onActivityCreated]");
        // Both casts assume an AppCompatActivity host and an App application; any other host fails
        // here with a ClassCastException.
        mActivity = (AppCompatActivity) getActivity();
        mApp = (App) mActivity.getApplication();


        final Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so the three
        // calls below depend on this one running first.
        mActivity.setSupportActionBar(toolbar);
        mActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActivity.getSupportActionBar().setTitle(getString(R.string.saved_posts));

        prepareAdapter();
        // The drawer toggle exists only on MainActivity; any other host skips the sync.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).mDrawerToggle.syncState();
        }
    }


    private void prepareAdapter() {
        // callback for swipe. Swiping is enabled in both directions (left and right)
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

                    // The drag directions passed to SimpleCallback are 0, so rows can't be
                    // dragged, and returning false here keeps any move from happening.
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        int position;
                        // A hint holder carries its own position, while a post holder is matched
                        // by looking up its post in posts.
                        if (viewHolder instanceof PostsAdapter.HintViewHolder)
                            position = ((PostsAdapter.HintViewHolder) viewHolder).position;
                        else
                            position = posts.indexOf(((PostsAdapter.PostViewHolder) viewHolder).post);
                        Log.d(TAG, "position to remove: " + position);
                        mAdapter.notifyItemRemoved(position);
                        // post has been slided off, remove it from database
                        BookmarkedPostDao.deletePost(posts.get(position).getId());
                        // remove post from posts list
                        posts.remove(position);
                        // notify listeners that the saved posts have changed
                        EventBus.getDefault().post(Events.SAVED_ARTICLES_UPDATED);
                        // Once the last post is swiped away, the empty view replaces the list.
                        mEmptyView.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                };

        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(mRecyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        mAdapter = new PostsAdapter(getContext(), posts);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setPostClickListener(this);
        // Saved posts come in a single load with no paging, so the adapter is told there is
        // nothing more to fetch.
        mAdapter.setHasMore(false);

        // Shown on first setup while the list is still empty; loadSavedPosts sets it again once
        // the store has answered.
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

        if (mTabletLand)
            mAdapter.getItemCount();
    }


    private void loadSavedPosts() {
        BookmarkedPostDao.loadAllSavedPosts(new BookmarkedPostDao.OnPostsLoadedListener() {
            @Override
            public void onPostsLoaded(ArrayList<Post> posts) {
                // callback function
                Log.d(TAG, "loadAllSavedPosts onPostsLoaded");
                // The adapter's current list is cleared before the loaded posts are set, so each
                // resume shows exactly what the store returned.
                mAdapter.getPosts().clear();
                mAdapter.setPosts(posts);

                // Here posts is the callback parameter, which shadows the field, so the check
                // tests the freshly loaded list.
                BookmarkedPostsFragment.this.mEmptyView.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

    }


    @Override
    public void onPostClick(Post post) {
        // Opens the tapped post in PostActivity on top of this screen.
        PostActivity.showPost(mActivity, post);
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "[onDestroy " + TAG + "]");
        super.onDestroy();
    }
}
