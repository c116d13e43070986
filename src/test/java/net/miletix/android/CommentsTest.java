/*
 * Robolectric tests of a post's comments screen: the order of comments and replies, vote counts
 * and when votes reach the server, writing comments and replies once the user has given a name and
 * email, and keeping those details after the profile is reloaded. Each test opens the screen
 * through the post screen, then drives the list, the toolbar menu and the framework dialog
 * fragments through small helpers. The helpers idle the main looper after each action so the UI
 * settles before it is read. The UserProfile singleton is cleared before each test, so no test
 * sees details an earlier one left in memory.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import net.miletix.android.api.ApiHandler;
import net.miletix.android.model.RatingsResponse;
import net.miletix.android.prefs.Prefs;
import net.miletix.android.ui.comments.CommentsActivity;
import net.miletix.android.ui.comments.CommentsAdapter;
import net.miletix.android.ui.comments.UserDetailsFragment;
import net.miletix.android.ui.comments.WriteCommentFragment;
import net.miletix.android.ui.comments.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTest {

    private static final String SLUG = "vlada-usvojila-budzet-za-narednu-godinu"; // comments 100, 101, reply 102

    @Before
    public void newUser() throws Exception {
        // Runs after AppTest's server setup, since JUnit runs a superclass's @Before methods
        // first.
        restartProfile();
    }

    @Test
    public void listShowsNewestFirstWithRepliesUnderTheirComment() throws Exception {
        CommentsActivity comments = open(SLUG);
        assertEquals(4, list(comments).getAdapter().getItemCount()); // three comments and the ad row
        // A row reads "author|date|text|top or reply". The newer top-level comment comes first,
        // and the reply follows the comment it answers.
        assertEquals("Haris|17.12.2026. u 21:40|Vidjet ćemo šta će od toga biti.|top", row(comments, 0));
        assertEquals("Amra|17.12.2026. u 21:10|Konačno dobra vijest.|top", row(comments, 1));
        assertEquals("Lejla|17.12.2026. u 21:55|Slažem se s vama.|reply", row(comments, 2));

        // recreated with the same intent, each reply is still listed once
        CommentsActivity recreated = Robolectric.buildActivity(CommentsActivity.class, comments.getIntent()).setup().get();
        assertEquals(4, list(recreated).getAdapter().getItemCount());

        // A post without comments shows a toast instead of a list.
        open("pocela-izgradnja-nove-dionice-autoputa");
        assertEquals(App.instance.getString(R.string.no_comments), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingsShowAndTheirNonceGoesWithVotes() throws Exception {
        final CommentsActivity comments = open(SLUG);
        // Ratings arrive after the list does, so the test waits for row 1's counts before it reads
        // any others.
        waitFor("ratings", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return votes(comments, 1).equals("3/1");
            }
        });
        assertEquals("0/2", votes(comments, 0));
        // Loading the ratings stores a nonce in the preferences under WP_NONCE.
        String nonce = App.instance.prefs.getString(Prefs.WP_NONCE, "");
        assertFalse(nonce.isEmpty());

        // The up-vote changes the row's count at once, before the server answers.
        holder(comments, 0).upVotesWrapper.performClick();
        assertEquals("1/2", votes(comments, 0));
        // The server's own count is polled so the test knows the vote was sent, not only shown.
        waitFor("vote counted", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverVotes("101").equals("1/2");
            }
        });
        // A second vote on the same comment is refused on the device with a toast, and neither
        // count changes.
        holder(comments, 0).downVotesWrapper.performClick();
        assertEquals(App.instance.getString(R.string.comment_already_voted), ShadowToast.getTextOfLatestToast());
        assertEquals("1/2", votes(comments, 0));

        // With no active network, the app treats the device as offline.
        shadowOf((ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        holder(comments, 1).downVotesWrapper.performClick();
        assertEquals(App.instance.getString(R.string.action_requires_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("3/1", votes(comments, 1));
        // The short sleep gives any request that had been sent time to arrive, so the unchanged
        // server count shows that none was sent.
        Thread.sleep(200);
        assertEquals("3/1", serverVotes("100"));
    }

    @Test
    public void writingAsksForTheUserFirstThenPostsAndReplies() throws Exception {
        final CommentsActivity comments = open(SLUG);
        // With no saved user, writing opens the details dialog instead of the writer.
        menu(comments, R.id.menu_write_comment);
        DialogFragment details = dialog(comments, UserDetailsFragment.TAG);
        // OK with empty fields sets an error on the name field and keeps the dialog open.
        ok(details);
        assertEquals(App.instance.getString(R.string.field_required), field(details, R.id.et_user_name).getError().toString());
        assertTrue(details.getDialog().isShowing());
        field(details, R.id.et_user_name).setText("Amer");
        field(details, R.id.et_email).setText("amer@example.org");
        ok(details);

        // Once valid details are saved, the writer is expected to be open, because write looks it
        // up by tag.
        write(comments, "Dobar budžet.");
        // The date is copied from the row itself because it depends on when the comment was
        // posted. A new comment shows as awaiting approval.
        assertEquals("Amer|" + row(comments, 0).split("\\|")[1] + "|Dobar budžet.|top, pending", row(comments, 0));
        assertEquals(App.instance.getString(R.string.comment_posted), CategoryTabTest.snackbarText(comments.getWindow().getDecorView()));

        holder(comments, 2).reply.performClick(); // Amra's comment, 100
        // The writer opened for a reply starts with an empty field, not the text of the previous
        // comment.
        assertEquals("", field(dialog(comments, WriteCommentFragment.TAG), R.id.et_comment).getText().toString());
        write(comments, "Slažem se.");
        // The reply goes right under the comment it answers at row 2, so it lands at row 3.
        assertEquals("Amer", row(comments, 3).split("\\|")[0]);
        assertTrue(row(comments, 3).endsWith("|Slažem se.|reply, pending"));
        // Six rows: the three original comments, the two new ones and the ad row.
        assertEquals(6, list(comments).getAdapter().getItemCount());

        // a cancelled reply leaves the toolbar's next comment at the top level
        holder(comments, 2).reply.performClick();
        // Cancel closes the writer without posting anything.
        dialog(comments, WriteCommentFragment.TAG).getView().findViewById(R.id.button_cancel).performClick();
        menu(comments, R.id.menu_write_comment);
        write(comments, "Nova tema.");
        assertTrue(row(comments, 0).endsWith("|Nova tema.|top, pending"));

        // blank text reaches the server, which refuses it: the error dialog's OK brings the text back
        menu(comments, R.id.menu_write_comment);
        DialogFragment writer = dialog(comments, WriteCommentFragment.TAG);
        field(writer, R.id.et_comment).setText("   ");
        ok(writer);
        waitFor("error dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling lets the writer come back before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The refused text is put back into the writer's field, spaces included.
        assertEquals("   ", field(dialog(comments, WriteCommentFragment.TAG), R.id.et_comment).getText().toString());
    }

    @Test
    public void userDetailsAreSavedAndBackAfterARestart() throws Exception {
        CommentsActivity comments = open(SLUG);
        menu(comments, R.id.menu_user_details);
        DialogFragment details = dialog(comments, UserDetailsFragment.TAG);
        field(details, R.id.et_user_name).setText("Dina");
        field(details, R.id.et_email).setText("dina@example.org");
        ok(details);
        // Valid details close the dialog, so it is either gone or no longer showing.
        assertFalse(details.getDialog() != null && details.getDialog().isShowing());

        // Dropping the singleton makes UserProfile load again, so the asserted values must come
        // from storage, not from memory.
        restartProfile();
        assertEquals("Dina", UserProfile.getInstance().getUsername());
        assertEquals("dina@example.org", UserProfile.getInstance().getEmail());
    }

    /**
     * Opens comments the way a user would: the post screen's "show comments" control starts
     * CommentsActivity, and the screen is built from that started intent.
     */
    static CommentsActivity open(String slug) throws Exception {
        Activity post = PostScreenTest.openLink(slug);
        post.findViewById(R.id.tv_show_comments).performClick();
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class,
                shadowOf(post).getNextStartedActivity()).setup().get();
        return comments;
    }

    private static void restartProfile() throws Exception {
        // Reflection on the private static field named "instance"; if that field is renamed, this
        // helper fails at run time.
        Field instance = UserProfile.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void write(final CommentsActivity comments, String text) throws Exception {
        // The row count before posting sets the target: the post is done when the list has exactly
        // one more row.
        final int before = list(comments).getAdapter().getItemCount();
        DialogFragment writer = dialog(comments, WriteCommentFragment.TAG);
        field(writer, R.id.et_comment).setText(text);
        ok(writer);
        waitFor("comment posted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(comments).getAdapter().getItemCount() == before + 1;
            }
        });
        // The sending progress dialog must be closed again once the comment is listed.
        assertFalse(((ProgressDialog) progress(comments)).isShowing());
    }

    /**
     * Read through reflection because the activity keeps the dialog in a private field.
     */
    private static Object progress(CommentsActivity comments) throws Exception {
        Field field = CommentsActivity.class.getDeclaredField("sendingCommentProgressDialog");
        field.setAccessible(true);
        return field.get(comments);
    }

    /**
     * Asks the server directly, through the app's own API client, for one comment's ratings and
     * returns them as "up/down". The last argument is left empty.
     */
    private String serverVotes(String id) throws Exception {
        RatingsResponse.Rating rating = ApiHandler.getInstance().fetchCommentsRatings(server.getUrl() + "/wp-admin/admin-ajax.php",
                "vortex_system_get_comments_ratings", id, "").execute().body().getRatings().get(0);
        return rating.getUpVotes() + "/" + rating.getDownVotes();
    }

    /**
     * Runs a toolbar menu action as if the user had chosen it, then idles so any dialog it opens
     * is attached.
     */
    private static void menu(CommentsActivity comments, int id) {
        ((Toolbar) comments.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * These are framework (android.app) dialog fragments, so they are found through
     * getFragmentManager, not the support manager.
     */
    private static DialogFragment dialog(CommentsActivity comments, String tag) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (DialogFragment) comments.getFragmentManager().findFragmentByTag(tag);
    }

    private static EditText field(DialogFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    /**
     * OK is a button in the fragment's own layout, not one of the dialog's buttons, and idling
     * afterwards lets whatever it triggers run.
     */
    private static void ok(DialogFragment dialog) {
        dialog.getView().findViewById(R.id.button_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(CommentsActivity comments) {
        return comments.findViewById(R.id.recycler);
    }

    /**
     * The row at the position, scrolled onto the screen.
     */
    private static CommentsAdapter.CommentViewHolder holder(CommentsActivity comments, int position) {
        list(comments).scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The cast requires the row at that position to be a comment row, not the ad row.
        return (CommentsAdapter.CommentViewHolder) list(comments).findViewHolderForAdapterPosition(position);
    }

    private static String row(CommentsActivity comments, int position) {
        // Rebinding every row first makes the text and flags match the adapter's current data
        // rather than an earlier bind.
        list(comments).getAdapter().notifyDataSetChanged();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CommentsAdapter.CommentViewHolder row = holder(comments, position);
        // For example, a top-level comment awaiting approval gives "author|date|text|top,
        // pending".
        return row.author.getText() + "|" + row.date.getText() + "|" + row.text.getText() + "|"
                + (row.responseIndicator.getVisibility() == View.VISIBLE ? "reply" : "top")
                + (row.approvalAwaiting.getVisibility() == View.VISIBLE ? ", pending" : "");
    }

    private static String votes(CommentsActivity comments, int position) {
        // Idling first lets pending rating updates reach the row before its counts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CommentsAdapter.CommentViewHolder row = holder(comments, position);
        return row.upVotesTextView.getText() + "/" + row.downVotesTextView.getText();
    }
}
