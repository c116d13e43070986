/*
 * Shows a post's comments as one flat list, in which each top-level comment is followed by its
 * replies, and lets the user vote, reply and post new comments. onCreate flattens the post's
 * comments through prepareComments and hands the shared comments list to CommentsAdapter. It then
 * attaches an ad view as the list's last row and asks BackgroundWorker for the ratings. Results of
 * posting, voting and rating come back as EventBus events handled on the main thread, while the
 * write-comment and user-details dialogs report back through MyResultReceiver by request code.
 * parentCommentId and lastComment carry state between a reply click, the dialogs and the
 * post-result event.
 */
package net.miletix.android.ui.comments;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import net.miletix.android.App;
import net.miletix.android.R;
import net.miletix.android.model.Comment;
import net.miletix.android.model.Post;
import net.miletix.android.model.RatingsResponse;
import net.miletix.android.prefs.Prefs;
import net.miletix.android.service.BackgroundWorker;
import net.miletix.android.service.Events;
import net.miletix.android.ui.comments.model.UserProfile;
import net.miletix.android.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity for displaying comments over a newspaper article
 */
public class CommentsActivity extends AppCompatActivity implements CommentsAdapter.OnCommentInteractionListener {

    private static final String TAG = "CommentsActivity";
    /**
     * Intent extra key under which showComments stores the Parcelable Post that onCreate reads
     * back.
     */
    private static final String EXTRA_POST = "EXTRA_POST";

    /**
     * Constant used for identifying request for collecting user info
     */
    private static final int REQUEST_USER_DETAILS = 1;

    /**
     * Result code with which WriteCommentFragment returns the typed text; on receiving it,
     * MyResultReceiver posts the comment.
     */
    private static final int REQUEST_WRITE_COMMENTS = 2;

    /**
     * Used when no username is saved yet: once the user-details dialog succeeds, MyResultReceiver
     * opens the write-comment dialog.
     */
    private static final int REQUEST_USER_DETAILS_AND_WRITE_COMMENT = 3;


    private Post post;
    /**
     * Flattened display list, shared by reference with the adapter: top-level comments newest
     * first, each directly followed by its replies. Any change made here must be followed by a
     * notify call on commentsAdapter.
     */
    private ArrayList<Comment> comments = new ArrayList<>();

    private RecyclerView recyclerView;
    private CommentsAdapter commentsAdapter;
    private TextView titleTextView;
    private View squareAdViewWrapper;
    private AdView squareAdView;
    /**
     * Read by showWriteCommentDialog to decide whether user details must be collected before a
     * comment can be written.
     */
    private UserProfile userProfile = UserProfile.getInstance();
    private ProgressDialog sendingCommentProgressDialog;

    /**
     * Receives the dialog results; its Handler is created while the activity is built on the main
     * thread, so onReceiveResult runs there.
     */
    private ResultReceiver resultReceiver = new MyResultReceiver();
    /**
     * Text of the last submitted comment, empty at first and again after a successful post,
     * pre-filled into the write dialog so that a failed post can be retried without retyping.
     */
    private String lastComment = "";
    /**
     * Id of the comment being replied to, 0 for a top-level comment; set by onReply, sent with
     * postComment, and reset to 0 by the toolbar's write item and after a successful post.
     */
    private int parentCommentId = 0;

    /**
     * Builds the intent that opens this screen; onCreate reads the Post's comments, title and id
     * without a null check, so a Post must always be supplied.
     */
    public static Intent showComments(Context context, Post post) {
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra(EXTRA_POST, post);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_comments);
        post = getIntent().getParcelableExtra(EXTRA_POST);
        // Fills comments before the list is handed to the adapter and before the empty check and
        // id collection below read it.
        prepareComments();

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler);
        titleTextView = findViewById(R.id.tv_post_title);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        commentsAdapter = new CommentsAdapter(this);
        commentsAdapter.setComments(comments);
        commentsAdapter.setOnCommentInteractionListener(this);
        recyclerView.setAdapter(commentsAdapter);
        titleTextView.setText(Html.fromHtml(post.getTitle()));

        // Inflated without a parent; the adapter later adds it to its own container row.
        squareAdViewWrapper = LayoutInflater.from(CommentsActivity.this).inflate(R.layout.view_square_ad, null);
        squareAdView = squareAdViewWrapper.findViewById(R.id.square_ad_view);

        commentsAdapter.setBottomView(squareAdViewWrapper);

        loadSquareAd();

        if (comments.size() == 0) {
            Toast.makeText(this, R.string.no_comments, Toast.LENGTH_SHORT).show();
        }

        // Collects the ids of every shown comment, replies included, and sends them comma-joined,
        // e.g. ids 5, 9 and 12 become "5,9,12"; the answer arrives as Events.RatingsFetched.
        ArrayList<Integer> commentIDs = new ArrayList<>();
        for (Comment comment : comments) {
            commentIDs.add(comment.getId());
        }

        BackgroundWorker.getInstance().fetchCommentsRatings(post.getId(), TextUtils.join(",", commentIDs));
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        squareAdView.destroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_comments, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up button closes the activity instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        switch (item.getItemId()) {
            case R.id.menu_user_details:
                // Opened with REQUEST_USER_DETAILS, which MyResultReceiver has no case for, so
                // confirming this dialog only saves the profile.
                DialogFragment dialog = UserDetailsFragment.newInstance(REQUEST_USER_DETAILS, resultReceiver);
                dialog.show(getFragmentManager(), UserDetailsFragment.TAG);
                break;
            case R.id.menu_write_comment:
                parentCommentId = 0;
                showWriteCommentDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReply(Comment comment) {
        // Remembers the parent so the next post becomes a reply; the value stays set until a
        // successful post or the toolbar's write item resets it.
        parentCommentId = comment.getId();
        showWriteCommentDialog();
    }

    @Override
    public void upVoteComment(Comment comment) {
        Log.d(TAG, "upVoteComment " + comment.getId());

        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> votedComments = new HashSet<>(App.instance.prefs.getStringSet(Prefs.VOTED_COMMENTS, new HashSet<String>()));
        Log.d(TAG, "votedComments=" + votedComments);
        // Up and down votes share the VOTED_COMMENTS set, so a comment voted once in either
        // direction cannot be voted again.
        if (votedComments.contains(String.valueOf(comment.getId()))) {
            Toast.makeText(this, R.string.comment_already_voted, Toast.LENGTH_SHORT).show();
        } else {
            // The vote is shown and recorded locally as soon as the request is sent;
            // onEventCommentVoted only logs a failure and undoes nothing.
            if (App.instance.isConnected()) {
                BackgroundWorker.getInstance().voteComment(post.getId(), comment.getId(), true);
                comment.setUpVotes(comment.getUpVotes()+1);
                commentsAdapter.notifyDataSetChanged();
                votedComments.add(String.valueOf(comment.getId()));
                App.instance.prefs.edit().putStringSet(Prefs.VOTED_COMMENTS, votedComments).apply();
            } else {
                Toast.makeText(this, R.string.action_requires_network_connection, Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public void downVoteComment(Comment comment) {
        Log.d(TAG, "downVoteComment " + comment.getId());

        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> votedComments = new HashSet<>(App.instance.prefs.getStringSet(Prefs.VOTED_COMMENTS, new HashSet<String>()));
        Log.d(TAG, "votedComments=" + votedComments);
        if (votedComments.contains(String.valueOf(comment.getId()))) {
            Toast.makeText(this, R.string.comment_already_voted, Toast.LENGTH_SHORT).show();
        } else {
            if (App.instance.isConnected()) {
                BackgroundWorker.getInstance().voteComment(post.getId(), comment.getId(), false);
                comment.setDownVotes(comment.getDownVotes()+1);
                commentsAdapter.notifyDataSetChanged();
                votedComments.add(String.valueOf(comment.getId()));
                App.instance.prefs.edit().putStringSet(Prefs.VOTED_COMMENTS, votedComments).apply();
            } else {
                Toast.makeText(this, R.string.action_requires_network_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a two-level tree: top-level comments have parent 0, and each collects the comments
     * whose parent is its own id. A reply to a reply is never attached, so it is not shown. For
     * example, comments 1 (parent 0), 2 (parent 1) and 3 (parent 2) yield the list [1, 2]. Each
     * top-level comment rescans every comment, so the cost grows with the square of the count.
     */
    private void prepareComments() {
        ArrayList<Comment> topLevelComments = new ArrayList<>();

        for (Comment comment : post.getComments()) {
            if (comment.getParent() == 0) {
                comment.getResponses().clear();
                for (Comment reply : post.getComments()) {
                    if (reply.getParent() == comment.getId()) {
                        comment.getResponses().add(reply);
                    }
                }
                topLevelComments.add(comment);
            }
        }

        // Newest first: p2 minus p1 is positive when p2 is later. For example, timestamps 1000 and
        // 1500 compare as 500, so the 1500 comment comes first.
        Collections.sort(topLevelComments, new Comparator<Comment>() {
            @Override
            public int compare(Comment p1, Comment p2) {
                // Reverse order since those are Unix timestamps
                return (int) (p2.getTimestamp() - p1.getTimestamp());
            }
        });

        for (Comment c : topLevelComments) {
            Collections.sort(c.getResponses(), new Comparator<Comment>() {
                @Override
                public int compare(Comment p1, Comment p2) {
                    // Reverse order since those are Unix timestamps
                    return (int) (p2.getTimestamp() - p1.getTimestamp());
                }
            });
        }

        // Each top-level comment is followed directly by its replies; onEventPostComment relies on
        // this order when it inserts a new reply.
        for (Comment comment : topLevelComments) {
            comments.add(comment);
            comments.addAll(comment.getResponses());
        }
    }

    /**
     * Without a saved username, the details dialog comes first and MyResultReceiver opens the
     * write dialog after it succeeds; otherwise the write dialog opens directly, pre-filled with
     * lastComment.
     */
    private void showWriteCommentDialog() {
        if (TextUtils.isEmpty(userProfile.getUsername())) {
            DialogFragment dialog = UserDetailsFragment.newInstance(REQUEST_USER_DETAILS_AND_WRITE_COMMENT, resultReceiver);
            dialog.show(getFragmentManager(), UserDetailsFragment.TAG);
        } else {
            DialogFragment dialog = WriteCommentFragment.newInstance(REQUEST_WRITE_COMMENTS, resultReceiver, lastComment);
            dialog.show(getFragmentManager(), WriteCommentFragment.TAG);
        }
    }


    /**
     * Routes dialog results by result code, which the dialogs fill with the request code they were
     * given; any other code falls through with no action.
     */
    private class MyResultReceiver extends ResultReceiver {

        public MyResultReceiver() {
            super(new Handler());
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                case REQUEST_WRITE_COMMENTS:
                    // Stored even when empty, so the next dialog starts from the last text until a
                    // post succeeds; an empty text sends nothing and leaves parentCommentId unchanged.
                    String comment = resultData.getString("data");
                    lastComment = comment;
                    if (!TextUtils.isEmpty(comment)) {
                        // The progress dialog cannot be cancelled by the user and is dismissed
                        // only in onEventPostComment.
                        showSendingCommentProgressDialog();
                        BackgroundWorker.getInstance().postComment(comment, post.getId(), parentCommentId);
                    }
                    break;

                case REQUEST_USER_DETAILS_AND_WRITE_COMMENT:
                    DialogFragment dialog = WriteCommentFragment.newInstance(REQUEST_WRITE_COMMENTS, resultReceiver, lastComment);
                    dialog.show(getFragmentManager(), WriteCommentFragment.TAG);
                    break;
            }
        }
    }


    private void showSendingCommentProgressDialog() {
        // Each call creates a new dialog and replaces the field, so only the latest one can be
        // dismissed by cancelSendingCommentProgressDialog.
        sendingCommentProgressDialog = new ProgressDialog(this);
        sendingCommentProgressDialog.setMessage(getString(R.string.sending_comment));
        sendingCommentProgressDialog.setCancelable(false);
        sendingCommentProgressDialog.show();
    }

    private void cancelSendingCommentProgressDialog() {
        if (sendingCommentProgressDialog != null) {
            sendingCommentProgressDialog.dismiss();
        }
    }

    /**
     * On success, builds a local Comment from the server response and inserts it without
     * refetching the list. On failure, shows the error and reopens the write dialog with
     * lastComment, so the text is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPostComment(final Events.PostComment event) {
        Log.d(TAG, "onEventPostComment: " + event);

        cancelSendingCommentProgressDialog();

        if (event.isSuccess()) {
            Utils.showAffirmativeToast(findViewById(R.id.content), getString(R.string.comment_posted));

            Comment newComment = new Comment();
            newComment.setName(event.getResponse().getName());
            newComment.setContent(event.getResponse().getContent());
            newComment.setDate(event.getResponse().getDate());
            newComment.setId(event.getResponse().getId());
            newComment.setParent(event.getResponse().getParent());
            newComment.setStatus(event.getResponse().getStatus());
            // Replaces the response's parent with the locally tracked parentCommentId, which also
            // decides the insertion point below.
            newComment.setParent(parentCommentId);

            // A new top-level comment goes to the top, matching the newest-first order.
            if (parentCommentId == 0) {
                comments.add(0, newComment);

            } else {
                // A reply goes directly after its parent, ahead of older replies, keeping them
                // newest first. For example, parent 7 at index 3 gives insertAt 4. The loop keeps
                // the last match, and insertAt stays 0 when the parent is not found.
                int insertAt = 0;
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getId() == parentCommentId) {
                        insertAt = i + 1;
                    }
                }
                comments.add(insertAt, newComment);
            }

            commentsAdapter.notifyDataSetChanged();
            // Reset only on success, so a failed reply reopened from the error dialog still
            // targets the same parent and keeps its text.
            parentCommentId = 0;
            lastComment = "";
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(event.getErrorMessage())
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DialogFragment dialog = WriteCommentFragment.newInstance(REQUEST_WRITE_COMMENTS, resultReceiver, lastComment);
                            dialog.show(getFragmentManager(), WriteCommentFragment.TAG);

                        }
                    })
                    .show();
        }
    }

    /**
     * Visibility follows the load result: VISIBLE once an ad loads, GONE when loading fails, so an
     * empty bottom row takes no space.
     */
    private void loadSquareAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        squareAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "loadSquareAd onAdLoaded");
                squareAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.w(TAG, "loadSquareAd onAdFailedToLoad");
                squareAdView.setVisibility(View.GONE);
            }
        });
        squareAdView.loadAd(adRequest);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRatingsFetched(Events.RatingsFetched result) {
        Log.d(TAG, "onEventRatingsFetched");

        // Ratings events are delivered to every registered subscriber, so results fetched for
        // another post are ignored.
        if (post.getId() != result.getPostId()) {
            Log.w(TAG, "wrong postId, no-op");
            return;
        }

        if (result.isSuccess()) {
            // All ratings are applied before a single notify call, so the list redraws once.
            for (RatingsResponse.Rating rating : result.getRatings()) {
                setCommentRatings(rating);
            }
            commentsAdapter.notifyDataSetChanged();
        } else {
            Log.w(TAG, "onEventRatingsFetched unsuccessful: " + result.getErrorMessage());
        }
    }

    /**
     * Matches ratings by comparing each comment's id, as a string, with the rating's comment id; a
     * count that fails to parse becomes 0. For example, up "12" and down "x" give 12 and 0. All
     * comments are scanned for every rating.
     */
    private void setCommentRatings(RatingsResponse.Rating r) {
        for (Comment comment : comments) {
            if (String.valueOf(comment.getId()).equals(r.getCommentId())) {
                int upVotes = 0;
                int downVotes = 0;

                try {
                    upVotes = Integer.parseInt(r.getUpVotes());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    downVotes = Integer.parseInt(r.getDownVotes());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                comment.setUpVotes(upVotes);
                comment.setDownVotes(downVotes);
                Log.d(TAG, "set upVotes=" + upVotes + " downVotes=" + downVotes);
            }
        }
    }

    /**
     * Only logs the outcome; the local count and VOTED_COMMENTS entry set at voting time are kept
     * whether the vote succeeded or not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentVoted(Events.CommentVoted result) {
        Log.d(TAG, "onEventCommentVoted "  + result);
        if (!result.isSuccess()) {
            Log.w(TAG, "onEventCommentVoted unsuccessful: " + result.getErrorMessage());
        }
    }


}
