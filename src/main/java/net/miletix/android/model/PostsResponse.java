package net.miletix.android.model;

import java.util.ArrayList;

/**
 * A page of posts: of a category, of the home feed or of a search.
 */
public class PostsResponse {

    private String status;
    private String error;
    private int pages;
    private ArrayList<Post> posts = new ArrayList<>();

    public boolean isStatusOk() {
        return "ok".equals(status);
    }

    public ArrayList<Post> getPosts() {
        return posts;
    }

    public String getError() {
        return error;
    }

    public int getPages() {
        return pages;
    }
}
