/*
 * Shows a full-screen, swipeable gallery of images, opened through showGallery with the images, a
 * start index and a title packed into the intent. The pager has one page per image plus a last
 * overview grid page. The action bar subtitle tracks the selected page, and it switches to a label
 * on the grid page.
 */
package net.miletix.android.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import net.miletix.android.App;
import net.miletix.android.R;

public class GalleryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    public static final String TAG = GalleryActivity.class.getSimpleName();

    /**
     * Intent extra keys shared by showGallery, which writes them, and onCreate, which reads them
     * back.
     */
    private static final String
            EXTRA_POST_TITLE = "EXTRA_POST_TITLE",
            EXTRA_CURRENT = "EXTRA_CURRENT",
            EXTRA_GALLERY_IMAGES = "EXTRA_GALLERY_IMAGES";

    HackyViewPager viewPager;

    private GalleryPagerAdapter pagerAdapter;

    private App mApp;
    /**
     * The same list handed to the adapter. Its size is the index of the overview grid page.
     */
    private ArrayList<GalleryImage> images;

    /**
     * current is the index of the image selected when the gallery opens.
     */
    public static void showGallery(Activity activity, String title, ArrayList<GalleryImage> images, int current) {
        // The images must be parcelable, because they travel as a parcelable list extra.
        Intent starter = new Intent(activity, GalleryActivity.class);
        starter.putParcelableArrayListExtra(EXTRA_GALLERY_IMAGES, images);
        starter.putExtra(EXTRA_CURRENT, current);
        starter.putExtra(EXTRA_POST_TITLE, title);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Toolbar toolbar = findViewById(R.id.activity_gallery_toolbar);
        setSupportActionBar(toolbar);

        mApp = (App) getApplication();

        viewPager = findViewById(R.id.activity_gallery_pager);

        // The home icon is hidden while the up arrow shows. Tapping the arrow arrives as
        // android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // If the extra is missing, the gallery opens at the first image.
        int current = getIntent().getIntExtra(EXTRA_CURRENT, 0);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_POST_TITLE));

        pagerAdapter = new GalleryPagerAdapter(this, viewPager);

        images = getIntent().getParcelableArrayListExtra(EXTRA_GALLERY_IMAGES);

        pagerAdapter.setImages(images);

        viewPager.setAdapter(pagerAdapter);
        // The listener is attached before setCurrentItem, so the jump to the start page can reach
        // onPageSelected.
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(current);

        // The subtitle is also set here for the start page, using 1-based numbering. With current
        // 2 and 5 images, it reads "3 / 5".
        getSupportActionBar().setSubtitle(String.format("%s / %s", (current + 1), images.size()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gallery, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the menu shown. supportInvalidateOptionsMenu in onPageSelected
        // calls this again.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_gallery_overview:
                // The overview grid is the page after the last image
                viewPager.setCurrentItem(images.size());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected position=" + position);
        String title = String.format("%s / %s", (position + 1), images.size());
        // For the grid page the position equals the image count. With 5 images, position 5 shows
        // the label instead of "6 / 5".
        if (position == images.size()) {
            title = "Pregled";
        }
        getSupportActionBar().setSubtitle(title);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int pageState) {
    }

}
