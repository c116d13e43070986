/*
 * Robolectric tests of the post screen. The first test taps the first home card, builds
 * PostActivity from the started intent and checks the title, date, comment labels, the HTML given
 * to the WebView, the gallery and the tag chips. It also checks that both comment labels open
 * CommentsActivity and that a link with an unknown scheme leaves the post open. The second test
 * calls Post.getContentForWebView directly and parses a bare Post with Gson. The helpers read a
 * TextView's text, wait until a post is shown and open a post the way a site link does.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.concurrent.Callable;

import net.miletix.android.model.Post;
import net.miletix.android.ui.CategoryActivity;
import net.miletix.android.ui.MainActivity;
import net.miletix.android.ui.PostActivity;
import net.miletix.android.ui.comments.CommentsActivity;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostScreenTest extends AppTest {

    @Test
    public void tappedPostShowsItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFeedTest.homeAdapter(main);
        RecyclerView list = HomeFeedTest.homeFragment(main).getView().findViewById(R.id.fragment_category_recycler);
        // Adapter position 0 is the card of the feed's first post.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        Activity post = shown(Robolectric.buildActivity(PostActivity.class, intent).setup().get());

        assertEquals("Vlada usvojila budžet za narednu godinu", text(post, R.id.fragment_post_title));
        assertEquals("17.12.2026. u 20:00", text(post, R.id.fragment_post_date));
        assertEquals("3 komentara", text(post, R.id.tv_comments_count));
        assertEquals("Prikaži komentare (3)", text(post, R.id.tv_show_comments));
        // Reads the HTML last passed to loadDataWithBaseURL, which is what the screen actually
        // rendered.
        String html = shadowOf((WebView) post.findViewById(R.id.fragment_post_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Detaljan izvještaj") && html.contains("<table width=\"100%\">"));
        // Both strings checked here must be absent from the rendered HTML.
        assertFalse(html.contains("{YouTube}") || html.contains("clanak-1000.png"));
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) post.findViewById(R.id.fragment_post_gallery_pager)).getAdapter().getCount());
        assertEquals(View.GONE, post.findViewById(R.id.fragment_post_view_pager_page).getVisibility());

        FlowLayout chips = post.findViewById(R.id.tags_wrapper);
        // Two chips are expected; the second is "Politika", and tapping it starts
        // CategoryActivity.
        assertEquals(2, chips.getChildCount());
        assertEquals("Politika", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();
        assertEquals(CategoryActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());

        // Both the show-comments label and the comments count open CommentsActivity.
        post.findViewById(R.id.tv_show_comments).performClick();
        assertEquals(CommentsActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        post.findViewById(R.id.tv_comments_count).performClick();
        assertEquals(CommentsActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());

        // a link in the body that no app takes leaves the post open
        shadowOf(App.instance).checkActivities(true);
        WebView web = post.findViewById(R.id.fragment_post_web_view);
        // True means the WebView client handled the link itself; the post stays open and the
        // no-app toast is shown.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nepoznato:link"));
        assertEquals(App.instance.getString(R.string.no_app_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bodyMarksTheQueryInTextOnlyAndTakesPostsWithoutVideosOrThumbnails() {
        // Trace: "Td" inside the link and "td" inside the cell are wrapped in u and b tags. The td
        // tag name is left alone, the cell loses its width="300" and the table gets width="100%".
        String html = Post.getContentForWebView("<p><a href=\"http://news.example/td/\">Td</a></p>"
                + "<table><tr><td width=\"300\">td</td></tr></table>", "td", 300, 169);
        assertTrue(html, html.contains("<a href=\"http://news.example/td/\"><u><b>Td</b></u></a>"));
        assertTrue(html, html.contains("<table width=\"100%\">"));
        assertTrue(html, html.contains("<td><u><b>td</b></u></td>"));

        // A post with empty custom_fields and a null thumbnail must give empty strings from both
        // getters.
        Post bare = new Gson().fromJson("{\"custom_fields\":{},\"attachments\":[{\"images\":{\"thumbnail\":null}}]}", Post.class);
        assertEquals("", bare.getCustomFields().getYouTubeVideos());
        assertEquals("", bare.getThumbnailImage());
    }

    /**
     * Reads the text of the TextView with the given id; the cast fails if the view is of another
     * type.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the post fragment has shown its post.
     */
    static Activity shown(final Activity activity) throws Exception {
        waitFor("post shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The icon may not exist yet while the fragment is loading; its becoming visible
                // is taken as the sign that the post is shown.
                View icon = activity.findViewById(R.id.fragment_post_bookmarked);
                return icon != null && icon.getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    /**
     * Opens a post the way a link of the news site does.
     */
    static Activity openLink(String slug) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/" + slug + "/"));
        // setClass makes the intent explicit, so it targets PostActivity without needing link
        // resolution.
        intent.setClass(App.instance, PostActivity.class);
        Activity activity = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        assertNotNull(activity);
        return shown(activity);
    }
}
