/*
 * Queues network requests on a fixed pool of two threads and reports each outcome as an EventBus
 * event instead of a return value. Each public method only wraps its arguments in a Runnable. The
 * matching private execute method then runs the ApiHandler call synchronously on a pool thread,
 * maps success, server-side status errors and exceptions into one Events object, and posts it.
 * Shared state is the single instance, its executor and the WP_NONCE preference, which the ratings
 * fetch stores and the vote request sends back. Because two threads run at once, events may arrive
 * in a different order than the requests were made.
 */
package net.miletix.android.service;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.miletix.android.App;
import net.miletix.android.api.ApiHandler;
import net.miletix.android.api.response.PostCommentResponse;
import net.miletix.android.db.CategoryDao;
import net.miletix.android.model.Categories;
import net.miletix.android.model.Category;
import net.miletix.android.model.PostsResponse;
import net.miletix.android.model.RatingsResponse;
import net.miletix.android.prefs.Prefs;
import net.miletix.android.ui.comments.model.UserProfile;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs API requests on background threads (using Executor).
 * Results are sent using EventBus.
 */
public class BackgroundWorker {
    private static final String TAG = BackgroundWorker.class.getSimpleName();

    /**
     * With two threads, at most two requests are in flight; further calls wait in the executor's
     * queue.
     */
    private Executor executor = Executors.newFixedThreadPool(2);
    private static BackgroundWorker instance;

    protected BackgroundWorker() {
    }

    /**
     * Lazily creates the one shared instance on first call, after which every caller shares its
     * executor and queue.
     */
    public static BackgroundWorker getInstance() {
        if (instance == null) instance = new BackgroundWorker();
        return instance;
    }

    /**
     * Returns at once. The result arrives later as an Events.CommentVoted carrying postId and
     * commentId, so the subscriber can match it to the comment that was voted on.
     */
    public void voteComment(final int postId, final int commentId, final boolean upVote) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeVoteComment(postId, commentId, upVote);
            }
        });
    }

    /**
     * commentIds is passed through unchanged to the ratings request, and the resulting
     * Events.RatingsFetched is tagged with postId.
     */
    public void fetchCommentsRatings(final int postId, final String commentIds) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeFetchCommentsRatings(postId, commentIds);
            }
        });
    }

    public void fetchPosts(final int categoryId, final int page) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeFetchPosts(categoryId, page);
            }
        });
    }

    public void fetchHomePosts(final Category category, final int postsCount) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeFetchHomePosts(category, postsCount);
            }
        });
    }

    public void postComment(final String comment, final int postId, final int parentCommentId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executePostComment(comment, postId, parentCommentId);
            }
        });
    }

    public void performSearch(final String searchTerm, final int page) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executePerformSearch(searchTerm, page);
            }
        });
    }

    public void fetchAndSaveCategories() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeFetchAndSaveCategories();
            }
        });
    }

    /**
     * An HTTP failure stores the status message. An exception stores its simple class name and
     * message joined by a space, so a SocketTimeoutException with message timeout becomes
     * "SocketTimeoutException timeout", unlike the colon used by the other methods.
     */
    private void executePerformSearch(String searchTerm, int page) {
        Events.SearchDone result = new Events.SearchDone();
        try {
            Response<PostsResponse> response = ApiHandler.getInstance().performSearch(searchTerm, page).execute();
            Log.d(TAG, "performSearch done");
            if (response.isSuccessful()) {
                // The whole PostsResponse is handed on as it is, status flag included, for the
                // subscriber to inspect.
                result.setPostsResponse(response.body());
            } else {
                Log.w(TAG, "performSearch error: " + response.message());
                result.setErrorMessage(response.message());
            }
        } catch (Exception e) {
            Log.w(TAG, "performSearch failed");
            e.printStackTrace();
            result.setErrorMessage(e.getClass().getSimpleName()+" "+e.getMessage());
        }
        EventBus.getDefault().post(result);
    }

    /**
     * An IOException from execute gets its own early post and return; otherwise one event is
     * posted at the end. success is set only when both the HTTP reply and the body's status flag
     * are OK.
     */
    private void executeFetchAndSaveCategories() {
        Log.d(TAG, "executeFetchAndSaveCategories");
        Events.CategoriesFetched result = new Events.CategoriesFetched();
        Call<Categories> call = ApiHandler.getInstance().fetchCategories();
        Response<Categories> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "fetchCategories exception: " + e);
            result.setError("failure: " + e.getMessage());
            EventBus.getDefault().post(result);
            return;
        }
        if (response.isSuccessful()) {
            Categories categories = response.body();
            Log.d(TAG, "categories count: " + categories.getCategories().size());
            if (categories.isStatusOk()) {
                // save the categories
                result.setSuccess(true);
                // The list is written to the database on this pool thread before the event is
                // posted, so subscribers reacting to the event can already read the saved
                // categories.
                CategoryDao.saveAll(App.db.getWritableDatabase(), categories.getCategories());
            } else {
                Log.w(TAG, "fetchCategories status not OK");
                result.setError("status not OK");
            }
        } else {
            String msg = response.message();
            Log.w(TAG, "fetchCategories error: " + msg);
            result.setError("error: " + msg);
        }
        EventBus.getDefault().post(result);
    }

    private void executePostComment(String commentText, int postId, int parentCommentId) {
        Log.d(TAG, "executePostComment comment="+commentText+" postId="+postId+" parentCommentId="+parentCommentId);
        Events.PostComment event = new Events.PostComment();
        try {
            // Username and email are read from the UserProfile singleton when the request runs on
            // the pool thread, not when postComment was called.
            Response<PostCommentResponse> response = ApiHandler.getInstance().postComment(commentText,
                    UserProfile.getInstance().getUsername(), UserProfile.getInstance().getEmail(),
                    postId, parentCommentId).execute();
            if (response.isSuccessful()) {
                PostCommentResponse result = response.body();
                Log.d(TAG, "postComment result: "+result);
                event.setResponse(result);
            } else {
                // A non-2xx reply gets the fixed text Unknown error rather than the server's
                // status message.
                event.setErrorMessage("Unknown error");
            }
        } catch (IOException e) {
            e.printStackTrace();
            event.setErrorMessage(e.getClass().getSimpleName()+": "+e.getMessage());
        }
        EventBus.getDefault().post(event);
    }

    /**
     * There are three outcomes. HTTP OK with status OK sets posts and success; HTTP OK with a bad
     * status carries the body's own error; a non-2xx reply or an exception carries a message. The
     * event is built with the Category first, so every outcome names the category it belongs to.
     */
    private void executeFetchHomePosts(Category category, int postsCount) {
        Events.HomePostsFetched event = new Events.HomePostsFetched(category);
        try {
            Response<PostsResponse> response = ApiHandler.getInstance().fetchHomePosts(category.getId(), postsCount).execute();
            if (response.isSuccessful()) {
                if (response.body().isStatusOk()) {
                    event.setPosts(response.body().getPosts());
                } else {
                    event.setErrorMessage(response.body().getError());
                }
            } else {
                event.setErrorMessage(response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            event.setErrorMessage(e.getClass().getSimpleName()+": "+e.getMessage());
        }
        EventBus.getDefault().post(event);
    }

    /**
     * PostsFetched starts with success true, so only the setError calls here clear it. A 2xx reply
     * whose body reports OK leaves the flag set and attaches the posts list.
     */
    private void executeFetchPosts(int categoryId, int page) {
        Events.PostsFetched event = new Events.PostsFetched(categoryId);
        try {
            Response<PostsResponse> response = ApiHandler.getInstance().fetchPosts(categoryId, page).execute();
            if (response.isSuccessful()) {
                if (response.body().isStatusOk()) {
                    event.setPosts(response.body().getPosts());
                } else {
                    event.setError(response.body().getError());
                }
            } else {
                event.setError(response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            event.setError(e.getClass().getSimpleName()+": "+e.getMessage());
        }
        EventBus.getDefault().post(event);
    }

    private void executeFetchCommentsRatings(int postId, String commentIds) {
        Events.RatingsFetched event = new Events.RatingsFetched(postId);
        // Sends the nonce stored by the previous successful ratings fetch.
        String wpNonce = App.instance.prefs.getString(Prefs.WP_NONCE, "");
        try {
            Response<RatingsResponse> response = ApiHandler.getInstance().fetchCommentsRatings(
                    "https://news-portal.example/wp-admin/admin-ajax.php",
                    "vortex_system_get_comments_ratings", commentIds, wpNonce).execute();

            Log.d(TAG, "response: "+response.body());
            if (response.isSuccessful()) {
                if (response.body().isStatusOk()) {
                    // store the new nonce
                    App.instance.prefs.edit().putString(Prefs.WP_NONCE, response.body().getNonce()).apply();
                    event.setRatings(response.body().getRatings());
                } else {
                    event.setErrorMessage(response.body().getMessage());
                }
            } else {
                event.setErrorMessage(response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            event.setErrorMessage(e.getClass().getSimpleName()+": "+e.getMessage());
        }
        EventBus.getDefault().post(event);
    }

    private void executeVoteComment(int postId, int commentId, boolean upVote) {
        Events.CommentVoted event = new Events.CommentVoted(postId, commentId);
        // Only executeFetchCommentsRatings writes WP_NONCE in this class, so the value sent is the
        // one saved by the latest successful ratings fetch.
        String wpNonce = App.instance.prefs.getString(Prefs.WP_NONCE, "");
        Log.d(TAG, "wpNonce="+wpNonce);
        try {
            // upVote selects the like or dislike action name. Success here reflects only the HTTP
            // status, because the body is logged but not parsed.
            Response response = ApiHandler.getInstance().voteComment(
                    "https://news-portal.example/wp-admin/admin-ajax.php",
                    upVote ? "vortex_system_comment_like_button" : "vortex_system_comment_dislike_button",
                    commentId, wpNonce).execute();
            Log.d(TAG, "response: "+response.body());
            if (response.isSuccessful()) {
                event.setSuccess(true);
            } else {
                event.setErrorMessage(response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            event.setErrorMessage(e.getClass().getSimpleName()+": "+e.getMessage());
        }
        EventBus.getDefault().post(event);
    }
}
