/*
 * Models a post attachment as a URL plus a set of image renditions (full, thumbnail, medium), each
 * of which wraps a single URL, and all of them can be written to and rebuilt from a Parcel.
 * Readers get fallbacks: AttachedImages.getFull and getMedium return a smaller rendition when the
 * requested one has no URL, and Attachment.getImages never returns null. Each Parcel constructor
 * reads its fields in exactly the order its writeToParcel writes them.
 */
package net.miletix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {

    private String url = "";
    private AttachedImages images;

    public Attachment() {}

    /**
     * Reads mirror writeToParcel: url first, then images. A null images value written by
     * writeParcelable comes back as null.
     */
    protected Attachment(Parcel in) {
        this.url = in.readString();
        this.images = in.readParcelable(AttachedImages.class.getClassLoader());
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    /**
     * When images is null, each call returns a new default set with empty URLs and does not store
     * it, so changes made to that returned object are lost.
     */
    public AttachedImages getImages() {

        if (images == null) {
            return new AttachedImages();
        }

        return images;
    }

    public void setImages(AttachedImages images) {
        this.images = images;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Attachment {" +
                "images=" + images +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeParcelable(this.images, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class AttachedImages implements Parcelable {

        public AttachedImage full;
        public AttachedImage thumbnail;
        public AttachedImage medium;

        /**
         * Every rendition starts as an empty-URL image, so getters on a freshly built set can call
         * getUrl without null checks.
         */
        public AttachedImages() {
            this.full = new AttachedImage();
            this.thumbnail = new AttachedImage();
            this.medium = new AttachedImage();
        }

        /**
         * Unlike the no-arg constructor, this one returns renditions that were written as null as
         * null, and getFull tolerates that.
         */
        protected AttachedImages(Parcel in) {
            this.full = in.readParcelable(AttachedImage.class.getClassLoader());
            this.thumbnail = in.readParcelable(AttachedImage.class.getClassLoader());
            this.medium = in.readParcelable(AttachedImage.class.getClassLoader());
        }

        public static final Creator<AttachedImages> CREATOR = new Creator<AttachedImages>() {
            @Override
            public AttachedImages createFromParcel(Parcel in) {
                return new AttachedImages(in);
            }

            @Override
            public AttachedImages[] newArray(int size) {
                return new AttachedImages[size];
            }
        };

        /**
         * Falls back from full to medium to thumbnail, treating a null image, a null URL or an
         * empty URL as missing. Example: full "" and medium "m.jpg" give medium; if medium were
         * also "", the thumbnail is returned even if it is null or its own URL is empty.
         */
        public AttachedImage getFull() {


            if (full == null || full.getUrl() == null || full.getUrl().isEmpty()) {
                if (medium == null || medium.getUrl() == null || medium.getUrl().isEmpty()) {
                    return thumbnail;
                } else {
                    return medium;
                }

            } else {
                return full;
            }
        }

        public void setFull(AttachedImage full) {
            this.full = full;
        }

        public AttachedImage getMedium() {

            // Requires medium and its URL to be non-null; only an empty URL triggers the fallback,
            // and the thumbnail it falls back to may itself be empty.
            if (medium.getUrl().isEmpty()) {
                return thumbnail;
            }

            return medium;
        }

        public void setMedium(AttachedImage medium) {
            this.medium = medium;
        }

        public AttachedImage getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(AttachedImage thumbnail) {
            this.thumbnail = thumbnail;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.full, 0);
            dest.writeParcelable(this.thumbnail, 0);
            dest.writeParcelable(this.medium, 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "AttachedImages {" +
                    "full=" + full +
                    ", thumbnail=" + thumbnail +
                    ", medium=" + medium +
                    '}';
        }

        public static class AttachedImage implements Parcelable {

            private String url = "";

            public AttachedImage() {

            }

            /**
             * A null url written to the Parcel is read back as null and replaces the empty-string
             * default.
             */
            protected AttachedImage(Parcel in) {
                this.url = in.readString();
            }

            public static final Creator<AttachedImage> CREATOR = new Creator<AttachedImage>() {
                @Override
                public AttachedImage createFromParcel(Parcel in) {
                    return new AttachedImage(in);
                }

                @Override
                public AttachedImage[] newArray(int size) {
                    return new AttachedImage[size];
                }
            };

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            @Override
            public String toString() {
                return "AttachedImage {" +
                        "url='" + url + '\'' +
                        '}';
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.url);
            }

            @Override
            public int describeContents() {
                return 0;
            }
        }
    }
}
