/*
 * Describes one home-screen section: the category to show, how many posts to fetch for it, and
 * whether to render them as cards or as a list, with list as the default. The Parcel constructor
 * reads category, count and display type in the same order that writeToParcel writes them.
 */
package net.miletix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeCategory implements Parcelable {

    private Category category;
    private int postsToFetchCount;
    private int displayType = TYPE_LIST;

    /**
     * These values differ from Post's constants, where TYPE_CARD is 1, so a display type taken
     * from one class cannot be compared against the other class's constants.
     */
    public static final int TYPE_CARD = 0;
    public static final int TYPE_LIST = 1;

    public static final Creator<HomeCategory> CREATOR = new Creator<HomeCategory>() {
        @Override
        public HomeCategory createFromParcel(Parcel in) {
            return new HomeCategory(in);
        }

        @Override
        public HomeCategory[] newArray(int size) {
            return new HomeCategory[size];
        }
    };

    /**
     * Leaves category null and postsToFetchCount at 0, while displayType keeps its TYPE_LIST
     * default.
     */
    public HomeCategory() {

    }

    public HomeCategory(Category category, int postsToFetchCount, int displayType) {
        this.category = category;
        this.postsToFetchCount = postsToFetchCount;
        this.displayType = displayType;
    }

    protected HomeCategory(Parcel in) {
        this.category = in.readParcelable(Category.class.getClassLoader());
        this.postsToFetchCount = in.readInt();
        this.displayType = in.readInt();
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getPostsToFetchCount() {
        return postsToFetchCount;
    }

    public void setPostsToFetchCount(int postsToFetchCount) {
        this.postsToFetchCount = postsToFetchCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.category, flags);
        dest.writeInt(this.postsToFetchCount);
        dest.writeInt(this.displayType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
