/*
 * A gallery image address and its label, which can be passed in a Parcel. The parcel constructor
 * reads the two strings in the same order writeToParcel writes them.
 */
package net.miletix.android.ui.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a gallery with its optional label.
 */
public class GalleryImage implements Parcelable {

    private String imageUrl;
    /**
     * May be null when the image has no label; writeString and readString carry that null through
     * the parcel.
     */
    private String imageLabel;

    public GalleryImage(String imageUrl, String imageLabel) {
        this.imageUrl = imageUrl;
        this.imageLabel = imageLabel;
    }

    /**
     * Reads the URL first and the label second, matching writeToParcel; swapping them would mix
     * the two up.
     */
    protected GalleryImage(Parcel in) {
        this.imageUrl = in.readString();
        this.imageLabel = in.readString();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageLabel() {
        return imageLabel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        dest.writeString(this.imageLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild images, and arrays of images, when they come back out of a
     * Parcel or Bundle.
     */
    public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
        @Override
        public GalleryImage createFromParcel(Parcel source) {
            return new GalleryImage(source);
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };
}
