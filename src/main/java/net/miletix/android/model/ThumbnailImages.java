/*
 * Holds the three sizes of a post's thumbnail image (full, medium and thumbnail), each wrapping a
 * single URL, and lets the set travel between Android components as a Parcelable. The outer
 * writeToParcel nests each size through the inner class's own writeToParcel. The protected Parcel
 * constructor, reached through CREATOR, reads the sizes back in the same order. Getters and
 * setters give plain access and nothing is validated, so any size may be null.
 */
package net.miletix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ThumbnailImages implements Parcelable {

    private ThumbnailImage full;
    private ThumbnailImage medium;
    private ThumbnailImage thumbnail;

    public ThumbnailImage getFull() {
        return full;
    }

    public void setFull(ThumbnailImage full) {
        this.full = full;
    }

    public ThumbnailImage getMedium() {
        return medium;
    }

    public void setMedium(ThumbnailImage medium) {
        this.medium = medium;
    }

    public ThumbnailImage getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ThumbnailImage thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        return "ThumbnailImages {" +
                "full=" + full +
                ", medium=" + medium +
                ", thumbnail=" + thumbnail +
                '}';
    }

    public ThumbnailImages() {
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order full, medium, thumbnail must match the reads in the Parcel constructor;
        // swapping either side would hand the medium URL back as full. writeParcelable also
        // records each object's class name and accepts a null size.
        dest.writeParcelable(this.full, 0);
        dest.writeParcelable(this.medium, 0);
        dest.writeParcelable(this.thumbnail, 0);
    }

    protected ThumbnailImages(Parcel in) {
        // The nested class's loader is passed so the parcel can instantiate ThumbnailImage from
        // the class name recorded by writeParcelable.
        this.full = in.readParcelable(ThumbnailImage.class.getClassLoader());
        this.medium = in.readParcelable(ThumbnailImage.class.getClassLoader());
        this.thumbnail = in.readParcelable(ThumbnailImage.class.getClassLoader());
    }

    /**
     * Parcelable requires this field: Android looks it up by name to rebuild instances, so it must
     * stay public static final and be named CREATOR.
     */
    public static final Parcelable.Creator<ThumbnailImages> CREATOR = new Parcelable.Creator<ThumbnailImages>() {
        @Override
        public ThumbnailImages createFromParcel(Parcel source) {
            return new ThumbnailImages(source);
        }

        @Override
        public ThumbnailImages[] newArray(int size) {
            return new ThumbnailImages[size];
        }
    };

    public static class ThumbnailImage implements  Parcelable {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "ThumbnailImage {" +
                    "url='" + url + '\'' +
                    '}';
        }

        public ThumbnailImage() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The URL is the only field. It is written as a possibly null string and read back by
            // the Parcel constructor below.
            dest.writeString(this.url);
        }

        protected ThumbnailImage(Parcel in) {
            this.url = in.readString();
        }

        public static final Creator<ThumbnailImage> CREATOR = new Creator<ThumbnailImage>() {
            @Override
            public ThumbnailImage createFromParcel(Parcel source) {
                return new ThumbnailImage(source);
            }

            @Override
            public ThumbnailImage[] newArray(int size) {
                return new ThumbnailImage[size];
            }
        };
    }
}
