/*
 * Holds the JSON post_youtube custom field as a list of YouTube video ids and turns it into HTML
 * iframe embeds. getYouTubeIds swaps a null list for an empty one, so getYouTubeVideos can always
 * iterate.
 */
package net.miletix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomFields implements Parcelable {

    @SerializedName("post_youtube")
    List<String> youtubeIds;

    public List<String> getYoutubeIds() {
        return youtubeIds;
    }

    public void setYoutubeIds(List<String> youtubeIds) {
        this.youtubeIds = youtubeIds;
    }

    /**
     * Unlike getYoutubeIds, this getter never returns null: when the field is absent it stores a
     * new empty list and returns that.
     */
    public List<String> getYouTubeIds() {

        if (youtubeIds == null) {
            this.youtubeIds = new ArrayList<>();
        }

        return youtubeIds;
    }

    /**
     * Emits one paragraph-wrapped iframe for each non-empty id and skips empty strings. Example:
     * ids ["a", ""] give a single iframe, and an empty list gives "".
     */
    public String getYouTubeVideos() {

        final StringBuilder youTubeContent = new StringBuilder();

        for (final String id : getYouTubeIds()) {

            if (!id.isEmpty()) {
                youTubeContent.append("<p><iframe src=\"https://www.youtube.com/embed/");
                youTubeContent.append(id);
                youTubeContent.append("\" frameborder=\"0\"></iframe></p>");
            }
        }

        return youTubeContent.toString();
    }

    @Override
    public String toString() {
        return "CustomFields {" +
                "youtubeIds=" + youtubeIds +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.youtubeIds);
    }

    public CustomFields() {
    }

    /**
     * A null list written by writeStringList reads back as null, a case getYouTubeIds then covers.
     */
    protected CustomFields(Parcel in) {
        this.youtubeIds = in.createStringArrayList();
    }

    public static final Creator<CustomFields> CREATOR = new Creator<CustomFields>() {
        @Override
        public CustomFields createFromParcel(Parcel source) {
            return new CustomFields(source);
        }

        @Override
        public CustomFields[] newArray(int size) {
            return new CustomFields[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
