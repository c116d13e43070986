/*
 * Robolectric tests of the actions on a post screen, which PostScreenTest.openLink opens by link.
 * The bookmark test toggles saving once with the icon and once with the toolbar menu. After each
 * toggle it checks the DAO, both icons' drawable resource ids and the saved count in the main
 * drawer. The share test checks the chooser intents from the share view and the share menu item.
 * The gallery test opens GalleryActivity from the inline pager, moves to the overview grid and
 * back, and gives a fresh GalleryPagerAdapter its images after an empty gallery has been shown.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.miletix.android.db.BookmarkedPostDao;
import net.miletix.android.model.DrawerMenuItem;
import net.miletix.android.ui.MainActivity;
import net.miletix.android.ui.gallery.GalleryActivity;
import net.miletix.android.ui.gallery.GalleryImage;
import net.miletix.android.ui.gallery.GalleryPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostActionsTest extends AppTest {

    /**
     * The slug of the post all three tests open; bookmarking it saves post id 1021.
     */
    private static final String SLUG = "obnovljena-dzamija-u-pocitelju";

    @Test
    public void iconAndMenuSaveAndUnsaveAndTheDrawerCountFollows() throws Exception {
        // The main activity is built first so its drawer exists when savedCount reads it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity post = PostScreenTest.openLink(SLUG);
        Toolbar toolbar = post.findViewById(R.id.activity_post_toolbar);
        ImageView icon = post.findViewById(R.id.fragment_post_bookmarked);
        // getCreatedFromResId gives the resource id the drawable was loaded from, which shows the
        // not-saved icon at the start.
        assertEquals(R.drawable.ic_turned_in_not_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        // Running the main looper applies the posted UI updates before the icons and the count are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(BookmarkedPostDao.isPostSaved(1021));
        assertEquals(R.drawable.ic_turned_in_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_turned_in_24dp, menuIcon(toolbar));
        assertEquals(1, savedCount(main));

        // The toolbar menu item toggles the same saved state back off, and both icons and the
        // drawer count follow it.
        toolbar.getMenu().performIdentifierAction(R.id.menu_post_fragment_save, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(BookmarkedPostDao.isPostSaved(1021));
        assertEquals(R.drawable.ic_turned_in_not_24dp, menuIcon(toolbar));
        assertEquals(R.drawable.ic_turned_in_not_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0, savedCount(main));
    }

    /**
     * Resource id of the icon drawable on the toolbar's save menu item.
     */
    private static int menuIcon(Toolbar toolbar) {
        return shadowOf(toolbar.getMenu().findItem(R.id.menu_post_fragment_save).getIcon()).getCreatedFromResId();
    }

    @Test
    public void shareSendsTitleAndAddress() throws Exception {
        Activity post = PostScreenTest.openLink(SLUG);
        post.findViewById(R.id.fragment_post_share).performClick();
        // The share view starts a chooser that wraps the actual ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the post title, a newline, then the site address with the slug and a
        // trailing slash.
        assertEquals("Obnovljena džamija u Počitelju\nhttp://news.example/" + SLUG + "/", send.getStringExtra(Intent.EXTRA_TEXT));

        ((Toolbar) post.findViewById(R.id.activity_post_toolbar)).getMenu().performIdentifierAction(R.id.menu_share, 0);
        // The toolbar's share item starts a chooser as well.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(post).getNextStartedActivity().getAction());
    }

    @Test
    public void galleryOpensAtTheImageAndGoesToTheGridAndBack() throws Exception {
        Activity post = PostScreenTest.openLink(SLUG);
        ViewPager inline = post.findViewById(R.id.fragment_post_gallery_pager);
        // Taps the image in the inline pager's first child page, which starts GalleryActivity.
        inline.getChildAt(0).findViewById(R.id.gallery_image_view_image).performClick();
        Intent intent = shadowOf(post).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());

        // The gallery is built from the captured intent, so it receives the same image extras.
        AppCompatActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.activity_gallery_pager);
        assertEquals(0, pager.getCurrentItem());
        // With one image, the subtitle at position 0 reads "1 / 1".
        assertEquals("1 / 1", gallery.getSupportActionBar().getSubtitle());

        ((Toolbar) gallery.findViewById(R.id.activity_gallery_toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_gallery_overview, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The overview menu moves the pager to item 1, just after the single image, and the
        // subtitle changes to "Pregled".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Pregled", gallery.getSupportActionBar().getSubtitle());

        GridView grid = grids(pager).get(0);
        // Tapping the first grid cell returns to image 0 and restores the image subtitle.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1 / 1", gallery.getSupportActionBar().getSubtitle());

        // images given after the pager has shown an empty gallery move the grid behind them
        GalleryPagerAdapter later = new GalleryPagerAdapter(gallery, pager);
        // The adapter is attached before it has images, so the pager first shows an empty gallery.
        pager.setAdapter(later);
        later.setImages(intent.<GalleryImage>getParcelableArrayListExtra("EXTRA_GALLERY_IMAGES"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly one GridView must be among the pager's children once the images are set.
        assertEquals(1, grids(pager).size());
    }

    /**
     * Collects only the pager's direct children that are GridViews; pages that are not attached
     * are not counted.
     */
    private static List<GridView> grids(ViewPager pager) {
        List<GridView> grids = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof GridView) grids.add((GridView) pager.getChildAt(i));
        }
        return grids;
    }

    static int savedCount(MainActivity main) {
        ListView drawer = main.findViewById(R.id.activity_main_drawer_list);
        // Position 0 is the header and 1 is "Početna", so row 2 is the saved-articles entry whose
        // notification count is returned.
        return ((DrawerMenuItem) drawer.getItemAtPosition(2)).getNotifCount();
    }
}
