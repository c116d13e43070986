/*
 * Robolectric tests of how PostActivity handles links and launch intents. A site link must resolve
 * to PostActivity and show the linked post. A link with no path closes the activity at once with a
 * toast. An unknown slug closes it after the fetch fails. A launch intent started from the
 * application context must carry FLAG_ACTIVITY_NEW_TASK and still show the post.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.Callable;

import net.miletix.android.api.ApiHandler;
import net.miletix.android.model.Post;
import net.miletix.android.ui.PostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostLinkTest extends AppTest {

    @Test
    public void linkOfTheSiteOpensItsPost() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/opozicija-trazi-hitnu-sjednicu/"));
        List<ResolveInfo> handlers = App.instance.getPackageManager().queryIntentActivities(view, 0);
        // The first activity the package manager resolves for the site link must be PostActivity.
        assertEquals(PostActivity.class.getName(), handlers.get(0).activityInfo.name);

        Activity post = PostScreenTest.openLink("opozicija-trazi-hitnu-sjednicu");
        assertEquals("Opozicija traži hitnu sjednicu", PostScreenTest.text(post, R.id.fragment_post_title));
    }

    @Test
    public void linkWithoutPathOrWithUnknownSlugCloses() throws Exception {
        Activity noPath = Robolectric.buildActivity(PostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example"))).setup().get();
        // A link with no path is already finishing when setup returns, so no wait is needed,
        // unlike the unknown slug below.
        assertTrue(noPath.isFinishing());
        assertEquals(App.instance.getString(R.string.unknown_url_format), ShadowToast.getTextOfLatestToast());

        final Activity unknown = Robolectric.buildActivity(PostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/nema-ga/"))).setup().get();
        // An unknown slug is only rejected after its fetch fails, so the finishing state is waited
        // for.
        waitFor("closing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unknown.isFinishing();
            }
        });
        assertEquals(App.instance.getString(R.string.failed_to_fetch_post), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushedPostOpensFromTheApplication() throws Exception {
        // execute() runs the request synchronously on the test thread and returns the post
        // directly.
        Post post = ApiHandler.getInstance().fetchPost("otvorena-nova-fabrika-u-tuzli").execute().body().getPost();
        App.instance.startActivity(PostActivity.getLaunchIntent(App.instance, post));
        Intent started = shadowOf(App.instance).getNextStartedActivity();
        // Starting an activity from an application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The captured intent builds the activity, and shown waits until the post is displayed.
        Activity shown = PostScreenTest.shown(Robolectric.buildActivity(PostActivity.class, started).setup().get());
        assertEquals("Otvorena nova fabrika u Tuzli", PostScreenTest.text(shown, R.id.fragment_post_title));
    }
}
