/*
 * Holds the JSON the server returns after a comment is submitted. Gson fills the private fields,
 * and the getters expose them read-only.
 */
package net.miletix.android.api.response;

/**
 * The server's answer to a submitted comment; status is "pending" until it is approved.
 */
public class PostCommentResponse {

    private int id;
    private String name;
    private String content;
    private String date;
    private int parent;
    private String status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public int getParent() {
        return parent;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Logs only the id and status, so the comment text and author do not appear in log output.
     */
    @Override
    public String toString() {
        return "PostCommentResponse{id=" + id + ", status='" + status + "'}";
    }
}
