/*
 * Supplies the pages of the full-screen gallery pager: one zoomable image page per image, followed
 * by a single overview grid page. The adapter keeps its own list, which setImages refills. Tapping
 * a grid cell moves the pager to that image's page. Since getItemPosition always reports
 * POSITION_NONE, a data change makes the pager rebuild every page.
 */
package net.miletix.android.ui.gallery;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.miletix.android.App;
import net.miletix.android.R;

import uk.co.senab.photoview.PhotoView;

public class GalleryPagerAdapter extends PagerAdapter {

    public static final String TAG = GalleryPagerAdapter.class.getSimpleName();

    Context context;
    /**
     * The adapter's own copy of the images. setImages clears and refills it, and the grid page is
     * built on this same list.
     */
    List<GalleryImage> images = new ArrayList<>();
    ViewPager viewPager;
    AlphaAnimation fadeIn;
    App mApp;

    public GalleryPagerAdapter(Context context, ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
        fadeIn = new AlphaAnimation(0.0f, 1.0f);

        // Get the global app context
        mApp = (App) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        // One extra page for the overview grid
        return images.size() + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.d(TAG, "instantiateItem position=" + position);

        // The last position is always the grid, even with no images, where the grid is page 0.
        if (position == getCount() - 1) {

            GridView gallery = (GridView) LayoutInflater.from(context)
                    .inflate(R.layout.view_gallery_grid, container, false);

            gallery.setAdapter(new GalleryGridAdapter(context, images));

            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int gridPosition, long id) {
                    // Grid position equals the pager index of the same image, because image pages
                    // come first in the same order.
                    viewPager.setCurrentItem(gridPosition);
                }
            });

            // instantiateItem must add the view to the container itself and return that same view,
            // which isViewFromObject then matches by identity.
            container.addView(gallery, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return gallery;
        } else {

            View view =
                    LayoutInflater.from(context).inflate(R.layout.view_gallery_image, container, false);
            PhotoView imageView = view.findViewById(R.id.view_gallery_image);
            TextView description = view.findViewById(R.id.view_gallery_imageDescription);

            // Positions below getCount minus one map directly to list indexes.
            String desc = images.get(position).getImageLabel();

            // A null or empty label hides the caption, so no blank text area is left under the
            // image.
            if(!TextUtils.isEmpty(desc)) {
                description.setText(desc);
            }
            else {
                description.setVisibility(View.GONE);
            }

            Log.i(TAG, "loading image: "+images.get(position).getImageUrl());

            // If loading fails, a fixed drawable is shown instead. fitCenter scales the whole
            // image to fit inside the zoomable view.
            Glide.with(this.context)
                    .load(images.get(position).getImageUrl())
                    .error(R.drawable.logo_about)
                    .fitCenter()
                    .into(imageView);

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the pager until
     * setImages is called again.
     */
    public void setImages(List<GalleryImage> images) {
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    /**
     * Every page is rebuilt after setImages, since the grid moves to the new last position.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager to destroy and recreate every page after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state of its own across pager saves.
        return null;
    }
}
