/*
 * A category as the server sends it, plus a subcategory list that CategoryDao fills in. It
 * implements Parcelable so it can travel in Intent extras, with its subcategories written
 * recursively. equals compares every field including subcategories. hashCode leaves subcategories
 * out, which still keeps equal objects with equal hashes.
 */
package net.miletix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A news category; parent 0 marks a top-level one. Equal by value, so lists of stored
 * categories can be compared with List.equals.
 */
public class Category implements Parcelable {

    private int id;
    private String title;
    private int parent;
    /**
     * Filled from the database (CategoryDao), not by the server, hence transient for Gson.
     */
    private transient ArrayList<Category> subcategories = new ArrayList<>();

    /**
     * Gson can use this constructor, which keeps the subcategories initialiser and avoids a null
     * list.
     */
    public Category() {
    }

    public Category(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public Category(int id, String title, int parent) {
        this(id, title);
        this.parent = parent;
    }

    protected Category(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.parent = in.readInt();
        // Must be read in the same order writeToParcel writes: id, title, parent, then the list.
        this.subcategories = in.createTypedArrayList(Category.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getParent() {
        return parent;
    }

    public ArrayList<Category> getSubcategories() {
        return subcategories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;
        Category other = (Category) o;
        // Two categories with the same id, title and parent but different subcategory lists are
        // not equal.
        return id == other.id && parent == other.parent
                && (title == null ? other.title == null : title.equals(other.title))
                && getSubcategories().equals(other.getSubcategories());
    }

    @Override
    public int hashCode() {
        // For example, id 3, parent 1 and a null title hash to 31 × (31 × 3 + 1) + 0 = 2914.
        return 31 * (31 * id + parent) + (title == null ? 0 : title.hashCode());
    }

    @Override
    public String toString() {
        return "Category{id=" + id + ", title='" + title + "', parent=" + parent + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.parent);
        // Each subcategory is written through its own writeToParcel, so nested lists go along with
        // it.
        dest.writeTypedList(this.subcategories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
