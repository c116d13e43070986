/*
 * Provides pages for a small inline image pager, one page per image and without an overview page.
 * Each page shows the image and an optional caption. A tap on the image reports that page's index
 * through ImageClickListener, for example to open the full-screen gallery at the same image.
 */
package net.miletix.android.ui.gallery;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.miletix.android.App;
import net.miletix.android.R;

public class InlineGalleryPagerAdapter extends PagerAdapter {
    public static final String TAG = InlineGalleryPagerAdapter.class.getSimpleName();

    /**
     * The constructor replaces this list with the caller's list, so later changes to that list
     * affect getCount and the pages.
     */
    List<GalleryImage> images = new ArrayList<>();
    Activity activity;
    App mApp;
    private ImageClickListener mImageClickListener;

    /**
     * Receives the index of the tapped image, which is its position in the list.
     */
    public interface ImageClickListener {
        void onImageClicked(int index);
    }

    public InlineGalleryPagerAdapter(Activity activity, List<GalleryImage> images, ImageClickListener imageClickListener) {
        this.activity = activity;
        this.images = images;
        // The listener is called without a null check on every tap, so it must be non-null.
        mImageClickListener = imageClickListener;
        // Get the global app context
        mApp = (App) activity.getApplicationContext();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        String imageUrl = images.get(position).getImageUrl();

        View view =
                LayoutInflater.from(activity).inflate(R.layout.view_gallery_image_inline, container, false);
        ImageView imageView = view.findViewById(R.id.gallery_image_view_image);
        TextView description = view.findViewById(R.id.gallery_image_view_imageDescription);

        String desc = images.get(position).getImageLabel();

        if(!TextUtils.isEmpty(desc)) {
            description.setText(desc);
        }
        else {
            description.setVisibility(View.GONE);
        }

        // The page is tagged with its image URL, so code holding the page view can tell which
        // image it shows.
        view.setTag(imageUrl);

        Glide.with(this.activity)
                .load(imageUrl)
                .error(R.drawable.gallery_error)
                .into(imageView);

        Log.i(TAG, "url="+imageUrl);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the final parameter captured when the page was built. A tap on page
                // 2 reports index 2.
                mImageClickListener.onImageClicked(position);
            }
        });

        // The added view is returned as the page key, matching the identity check in
        // isViewFromObject.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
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
        return null;
    }
}
