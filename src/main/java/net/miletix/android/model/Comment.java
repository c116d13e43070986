/*
 * A single comment as it comes with a post or back from a submit. Votes are set later from a
 * separate ratings request. It implements Parcelable so it can be passed between screens. The
 * parcel carries every field except responses, and both directions must keep the same field order.
 * getCommentContent and getTimestamp turn the raw HTML and date string into display text and epoch
 * seconds.
 */
package net.miletix.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * A comment of a post. Comments that come with a post have no status, so it starts empty; the
 * ratings (up and down votes) come from a separate request. Replies are gathered by
 * CommentsActivity and are neither parcelled nor stored.
 */
public class Comment implements Parcelable {

    private int id;
    private int parent;
    private String name;
    private String content;
    private String date;
    /**
     * Starts empty instead of null, so code comparing status strings can do so directly.
     */
    private String status = "";
    private int upVotes;
    private int downVotes;
    /**
     * Transient, so Gson neither reads nor writes it. It is also absent from the parcel, so an
     * unparcelled comment starts with an empty list.
     */
    private transient ArrayList<Comment> responses = new ArrayList<>();

    public Comment() {
    }

    protected Comment(Parcel in) {
        this.id = in.readInt();
        this.parent = in.readInt();
        this.name = in.readString();
        this.content = in.readString();
        this.date = in.readString();
        // Order here must match writeToParcel exactly, or the fields read back shifted.
        this.status = in.readString();
        this.upVotes = in.readInt();
        this.downVotes = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The content as plain text: the server sends it as HTML paragraphs.
     */
    public String getCommentContent() {
        // Html.fromHtml ends paragraphs with line breaks, and trim() removes them. For example,
        // "<p>Hi</p>" becomes "Hi".
        return content == null ? "" : Html.fromHtml(content).toString().trim();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        // Also hides a null set through setStatus or a parcel.
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getUpVotes() {
        return upVotes;
    }

    public void setUpVotes(int upVotes) {
        this.upVotes = upVotes;
    }

    public int getDownVotes() {
        return downVotes;
    }

    public void setDownVotes(int downVotes) {
        this.downVotes = downVotes;
    }

    /**
     * Seconds since the epoch of the date, 0 when it cannot be read.
     */
    public long getTimestamp() {
        try {
            // The date is parsed in the device's default time zone. Dividing the milliseconds by
            // 1000 gives seconds. A null date or a different format throws, and the catch returns
            // 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    public ArrayList<Comment> getResponses() {
        return responses;
    }

    @Override
    public String toString() {
        return "Comment{id=" + id + ", parent=" + parent + ", name='" + name + "'}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.parent);
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeString(this.date);
        // readString on the other side restores a null status as null, and getStatus then maps it
        // to an empty string.
        dest.writeString(this.status);
        dest.writeInt(this.upVotes);
        dest.writeInt(this.downVotes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
