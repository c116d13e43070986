/*
 * Fills the gallery's overview grid with one thumbnail per image. Each cell is an ImageView that
 * Glide loads from the image URL.
 */
package net.miletix.android.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.miletix.android.R;

public class GalleryGridAdapter extends ArrayAdapter<GalleryImage> {

    int imageDimens;
    Context context;

    public GalleryGridAdapter(Context context, List<GalleryImage> images) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default view.
        super(context, 0, images);
        this.context = context;
        imageDimens = context.getResources().getDimensionPixelSize(R.dimen.gallery_grid_image_size);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView;

        // A recycled cell is reused directly, so its layout root must be an ImageView for the cast
        // to hold.
        if (convertView == null) {
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_gallery_grid_image, parent, false);
        } else {
            imageView = (ImageView) convertView;
        }

        // Glide loads into the reused view again, so a recycled cell shows the placeholder until
        // the new image arrives.
        Glide.with(this.context)
                .load(getItem(position).getImageUrl())
                .crossFade()
                .placeholder(R.drawable.ic_grid_placeholder)
                .into(imageView);

        return imageView;
    }

}
