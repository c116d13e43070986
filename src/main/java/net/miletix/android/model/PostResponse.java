/*
 * Gson target for the single-post response, holding the status and the post.
 */
package net.miletix.android.model;

/**
 * One post, fetched by its slug.
 */
public class PostResponse {

    private String status;
    private Post post;

    public boolean isStatusOk() {
        return "ok".equals(status);
    }

    public Post getPost() {
        return post;
    }

    @Override
    public String toString() {
        // Only the status is logged, not the post content.
        return "PostResponse{status='" + status + "'}";
    }
}
