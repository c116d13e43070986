/*
 * Runs a keyword search over posts inside the CategoryFragment list, reusing its adapter and
 * swipe-refresh layout. The last submitted query is kept in private SharedPreferences, restored on
 * start and submitted again when the options menu puts it into the SearchView. Each submit resets
 * page to 1 and calls fetchPosts, which asks BackgroundWorker for that page. onEvent handles
 * Events.SearchDone and fills the adapter, clearing it first on page 1.
 */
package net.miletix.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import net.miletix.android.R;
import net.miletix.android.model.Post;
import net.miletix.android.service.BackgroundWorker;
import net.miletix.android.service.Events;
import net.miletix.android.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends CategoryFragment implements SearchView.OnQueryTextListener {
    private static final String KEY_QUERY = "KEY_QUERY";
    /**
     * Just tag for LOGS
     */
    private static final String TAG = SearchFragment.class.getSimpleName();

    private String mSearchTerm;
    private SearchView searchView;
    private SharedPreferences sharedPreferences;

    @Override
    protected void handleOnActivityCreated() {

        Log.d(TAG, "[handleOnActivityCreated]");

        mActivity = (AppCompatActivity) getActivity();
        page = 1;

        // The preferences file is named after the class tag, and a missing query reads as empty.
        sharedPreferences = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        mSearchTerm = sharedPreferences.getString(KEY_QUERY, "");

        prepareListAndAdapter();

        setHasOptionsMenu(true);

    }

    @Override
    protected void fetchPosts() {
        Log.d(TAG, "[fetchPosts]");

        // With no query there is nothing to fetch, so the refresh indicator is just stopped.
        if (TextUtils.isEmpty(mSearchTerm)) {
            Utils.setSwipeLayoutRefreshing(mSwipeRefreshLayout, false);
            return;
        }

        // Only the first page shows the swipe-refresh spinner; later pages show none here.
        if (page == 1)
            Utils.setSwipeLayoutRefreshing(mSwipeRefreshLayout, true);

        BackgroundWorker.getInstance().performSearch(mSearchTerm, page);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_search, menu);
        final MenuItem item = menu.findItem(R.id.menu_fragment_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        // The listener is set before setQuery, so a non-empty restored query is submitted to
        // onQueryTextSubmit and the search runs again.
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.expandActionView(item);
        searchView.setQuery(mSearchTerm, true);
        MenuItemCompat.setOnActionExpandListener(item,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Closing the search view leaves the screen
                        mActivity.finish();
                        return true;  // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;  // Return true to expand action view
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home button puts MainFragment into the main content container.
        if (id == android.R.id.home) {
            mActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_main_content, new MainFragment())
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d(TAG, "[onQueryTextSubmit query=" + query + "]");

        mSearchTerm = query;
        // The query is saved so the next start can restore it.
        sharedPreferences.edit().putString(KEY_QUERY, mSearchTerm).apply();
        page = 1;
        fetchPosts();

        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView; searches run only on submit.
        return false;
    }

    @Override
    public void onPostClick(Post post) {
        // Passes the search term along with the post.
        PostActivity.showPost(mActivity, post, mSearchTerm);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Events.SearchDone event) {

        Log.d(TAG, "onEvent Events.SearchDone");
        Utils.setSwipeLayoutRefreshing(mSwipeRefreshLayout, false);
        if (event.isSuccess()) {
            if (event.getPostsResponse().isStatusOk()) {
                if (page == 1) {
                    // setPosts appends, so this clear is the only thing that lets page 1 results
                    // replace the old list.
                    mRecyclerAdapter.getPosts().clear();
                }
                mRecyclerAdapter.setPosts(event.getPostsResponse().getPosts());
                // More pages remain while the current page is below the server's page count.
                // Example: page 1 of 3 sets true; page 3 of 3 sets false.
                mRecyclerAdapter.setHasMore((page < event.getPostsResponse().getPages()) ? true : false);
            } else {
                // A response with a bad status shows its own error text; a failed request shows
                // the event's error message.
                Toast.makeText(mActivity, event.getPostsResponse().getError(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }

    }

}
