/*
 * A post tag with id, slug and title, which Gson fills and which can be passed in a Parcel.
 */
package net.miletix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of a post, as the server sends it.
 */
public class Tag implements Parcelable {

    private int id;
    private String slug;
    private String title;

    public Tag() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: id, slug, title.
     */
    protected Tag(Parcel in) {
        this.id = in.readInt();
        this.slug = in.readString();
        this.title = in.readString();
    }

    /**
     * The slug is left out of the log text.
     */
    @Override
    public String toString() {
        return "Tag{id=" + id + ", title='" + title + "'}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.slug);
        dest.writeString(this.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild tags, and arrays of tags, from a Parcel.
     */
    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
