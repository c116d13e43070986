package net.miletix.android.model;

/**
 * One row of the tablet home feed: the first four posts of a category.
 */
public class TabletPostsGroup {

    private Post[] posts = new Post[4];

    public Post[] getPosts() {
        return posts;
    }
}
