/*
 * A post model filled by Gson, where SerializedName maps snake_case JSON keys to fields, and made
 * parcelable. Besides plain accessors it derives display values: HTML prepared for a WebView with
 * the bundled stylesheet, relative and local date strings, and image URLs taken from the first
 * attachment before thumbnailImages. PostsCategoriesDao stores the results of getLargeImage,
 * getThumbnailImage, getYouTubeVideos and getCategoryTitle, so changing those methods changes what
 * gets cached.
 */
package net.miletix.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.miletix.android.utils.Utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Post implements Parcelable {

    public static final int TYPE_SMALL = 0;
    public static final int TYPE_CARD = 1;

    /**
     * This stylesheet is placed in the head of every page built by getContentForWebView. The font
     * is loaded from the app's assets folder, and images and videos are forced to full width.
     */
    public static final String CSS_STYLE = "<style type='text/css'>" +
            "@font-face " +
            " {   font-family:'robotoz';   src:url('file:///android_asset/fonts/OpenSans-Regular.ttf');" +
            "}" +
            "body " +
            " {   font-family:'robotoz' !important;   color:#444444 !important;   margin:0;   padding:0;   line-height:140% !important;   text-align:left !important;" +
            "}" +
            "p " +
            " {   font-family:'robotoz' !important;   color:#444444 !important;   font-size:16px !important;   line-height:140% !important;   text-align:left !important;" +
            "}" +
            "h2" +
            " {   font-family:'robotoz' !important;   font-size:18px !important;   color:#444444 !important;   padding: 0px;" +
            "}" +
            "a:link" +
            " {   text-decoration: none !important;   color:#e91b23 !important;   font-size:16px !important;" +
            "}" +
            "a:visited" +
            " {   text-decoration: none !important;   color:#e91b23 !important;    font-size:16px !important;" +
            "}" +
            "img" +
            " {   width:100% !important;   height:auto !important;" +
            "}" +
            "video" +
            " {   width:100% !important;   height:250px !important;" +
            "}" +
            "table {" +
            "   border-collapse: collapse;" +
            "}" +
            "table, td, th {" +
            "   border: 0.5px solid black;" +
            "}" +
            "</style>";

    private int id;
    private String slug;
    private String url;
    private String title;
    private String excerpt;
    private String content;
    private String date;
    private List<Category> categories;
    private List<Attachment> attachments;
    @SerializedName("custom_fields")
    private CustomFields customFields;
    @SerializedName("thumbnail_images")
    private ThumbnailImages thumbnailImages;
    @SerializedName("tags")
    private List<Tag> tags;
    @SerializedName("comment_count")
    private int commentsCount;
    @SerializedName("comment_status")
    private String commentsStatus;
    @SerializedName("comments")
    private ArrayList<Comment> comments = new ArrayList<>();

    /**
     * Defaults to TYPE_SMALL. The field has no SerializedName, so Gson sets it only from a JSON
     * key literally named displayType.
     */
    private int displayType = TYPE_SMALL;

    public Post() {
    }

    /**
     * Field reads must stay in exactly the order writeToParcel writes them, or every later field
     * is read from the wrong position.
     */
    protected Post(Parcel in) {
        this.id = in.readInt();
        this.slug = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.date = in.readString();
        this.categories = in.createTypedArrayList(Category.CREATOR);
        this.attachments = in.createTypedArrayList(Attachment.CREATOR);
        this.customFields = in.readParcelable(CustomFields.class.getClassLoader());
        this.thumbnailImages = in.readParcelable(ThumbnailImages.class.getClassLoader());
        this.tags = in.createTypedArrayList(Tag.CREATOR);
        this.comments = in.createTypedArrayList(Comment.CREATOR);
        this.commentsCount = in.readInt();
        this.commentsStatus = in.readString();
        this.displayType = in.readInt();
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    /**
     * Steps run in order: strip {YouTube} blocks, highlight the query, fix table widths, drop the
     * first image, then size iframes. Highlighting happens before parsing, so it skips any match
     * that is followed by a '>' before the next '<', which is one inside a tag or attribute.
     */
    public static String getContentForWebView(String content, String searchQuery, int iframeWidth, int iframeHeight) {

        // The greedy .+ does not cross line breaks, so on a single line it removes everything from
        // the first {YouTube} to the last {/YouTube}:
        // "a{YouTube}x{/YouTube}b{YouTube}y{/YouTube}c" becomes "ac".
        content = content.replaceAll("\\{YouTube\\}.+\\{/YouTube\\}", "");
        // Rewrites protocol-relative Twitter script sources to explicit https, so they no longer
        // take their scheme from the page.
        content = content.replace("script src=\"//platform.twitter.com", "script src=\"https://platform.twitter.com");

        // A null or empty query skips highlighting. Otherwise Pattern.quote makes characters such
        // as + or . match literally, so a query like "c++" cannot fail as a regex.
        if (!TextUtils.isEmpty(searchQuery)) {

            // highlight the query as literal text, outside of tags
            final Pattern pattern = Pattern.compile(Pattern.quote(searchQuery) + "(?![^<]*>)", Pattern.CASE_INSENSITIVE);
            // The replacement wraps the matched text itself, so each match keeps its own casing.
            final String template = "<u><b>$0</b></u>";
            final Matcher matcher = pattern.matcher(content);
            content = matcher.replaceAll(template);
        }

        final Document document = Jsoup.parse(content);

        final Elements tables = document.getElementsByTag("table");

        for (final Element table : tables) {
            // Forces each table to full width and strips the width from every td, so cell widths
            // from the source no longer fight the table width.
            table.attr("width","100%");
            final Elements tds = table.getElementsByTag("td");
            for (final Element td : tds) {
                td.removeAttr("width");
            }
        }

        final Elements images = document.getElementsByTag("img");
        if (images.size() > 0) {
            // Only the first img in document order is dropped; later images stay and are stretched
            // to full width by CSS_STYLE.
            images.get(0).remove();
        }

        final Elements iframes = document.getElementsByTag("iframe");

        for (final Element iframe : iframes) {
            // Every iframe gets the caller's size, including YouTube embeds that
            // PostsCategoriesDao appended to stored content; the + "" turns each int into an
            // attribute string.
            iframe.attr("width", iframeWidth + "");
            iframe.attr("height", iframeHeight + "");
        }

        return "<html>" +
                "<head>" + Post.CSS_STYLE + "</head>" +
                "<body>" + document.toString() + "</body>" +
                "</html>";
    }

    /**
     * Returns "" when there are no custom fields or no ids, so callers can concatenate the result
     * without checking, as PostsCategoriesDao does with the content.
     */
    public String getYouTubeVideos() {

        Log.i("Post", "customFields: " + customFields);
        if (customFields != null && customFields.getYouTubeIds().size() > 0) {
            return customFields.getYouTubeVideos();
        }

        return "";
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public boolean areCommentsOpen() {
        // Only the exact, case-sensitive status "open" counts; null or any other value means
        // closed.
        return commentsStatus != null && commentsStatus.equals("open");
    }

    public void setCommentsStatus(String commentsStatus) {
        this.commentsStatus = commentsStatus;
    }

    /**
     * Counts the entries in the loaded comments list rather than returning the commentsCount
     * value, and swaps a null list for an empty one, so the result is 0 instead of an exception.
     */
    public int getCommentsCount() {

        if (comments == null) {
            comments = new ArrayList<>();
        }

        return comments.size();
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    /**
     * Parses date in the server pattern and passes it to Utils.getTimeSpan. On any failure,
     * including a null date, it prints the stack trace and returns date unchanged.
     */
    public String getSinceTime() {

        final SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            return Utils.getTimeSpan(serverFormat.parse(date));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return date;
    }

    public static String getSinceTime(String date) {

        final SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            return Utils.getTimeSpan(serverFormat.parse(date));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return date;
    }

    /**
     * Converts the server pattern to day.month.year, then the literal " u ", then hours:minutes. A
     * date that doesn't parse is returned as is, and a null date returns null.
     */
    public String getFormattedDate() {

        final SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
        final SimpleDateFormat localFormat = new SimpleDateFormat("dd.MM.yyyy.' u 'HH:mm");

        try {
            return localFormat.format(serverFormat.parse(date));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return date;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public String getContent() {
        return content;
    }

    public String getIntroText() {
        // Returns at most the first 99 characters of the raw content, markup included: a
        // 150-character body yields indices 0 to 98. Null content throws.
        return content.length() > 99 ? content.substring(0, 99) : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * If there is any attachment, only the first one is used and thumbnailImages is ignored, even
     * when that attachment's thumbnail URL is empty. Because Attachment.getImages never returns
     * null, a missing image set yields "".
     */
    public String getThumbnailImage() {

        if (attachments != null && attachments.size() > 0 ) {
            if (attachments.get(0).getImages().getThumbnail() != null) {
                return attachments.get(0).getImages().getThumbnail().getUrl();
            } else {
                return "";
            }
        }

        if (thumbnailImages != null && thumbnailImages.getThumbnail() != null) {
            return thumbnailImages.getThumbnail().getUrl();
        }

        return "";
    }

    /**
     * Follows the same precedence as getThumbnailImage, but the attachment's getFull already falls
     * back from full to medium to thumbnail.
     */
    public String getLargeImage() {

        if (attachments != null && attachments.size() > 0) {
            if (attachments.get(0).getImages().getFull() != null) {
                return attachments.get(0).getImages().getFull().getUrl();
            } else {
                return "";
            }
        }

        if (thumbnailImages != null && thumbnailImages.getFull() != null) {
            return thumbnailImages.getFull().getUrl();
        }

        return "";
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public ThumbnailImages getThumbnailImages() {
        return thumbnailImages;
    }

    public void setThumbnailImages(ThumbnailImages thumbnailImages) {
        this.thumbnailImages = thumbnailImages;
    }

    public CustomFields getCustomFields() {
        return customFields;
    }

    public void setCustomFields(CustomFields customFields) {
        this.customFields = customFields;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * Requires a non-null, non-empty categories list, and uses the first category's title.
     */
    public String getCategoryTitle() {
        return categories.get(0).getTitle();
    }

    /**
     * Prefixes the fixed API base address to the given path without encoding it.
     */
    public static String getUrl(String url) {
        return "http://news.example/api/" + url;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Static counterpart of getFormattedDate for a date string not held in a Post, with the same
     * patterns and the same fallback.
     */
    public static String getFormattedDate(String inputDateString) {

        final SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
        final SimpleDateFormat localFormat = new SimpleDateFormat("dd.MM.yyyy.' u 'HH:mm");

        try {
            return localFormat.format(serverFormat.parse(inputDateString));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return inputDateString;
    }


    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the parcel format: Post(Parcel) reads the same fields in the same
     * sequence, so a new field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.slug);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.date);
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.attachments);
        dest.writeParcelable(this.customFields, flags);
        dest.writeParcelable(this.thumbnailImages, flags);
        dest.writeTypedList(this.tags);
        dest.writeTypedList(this.comments);
        dest.writeInt(this.commentsCount);
        dest.writeString(this.commentsStatus);
        dest.writeInt(this.displayType);
    }
}
