/*
 * Defines the result objects that BackgroundWorker posts on EventBus, one class per kind of
 * request. All extend the private Event base, which holds a success flag and an error message.
 * Each subclass adds its payload and the identifiers (post, comment, category) that tell a
 * subscriber which request a result answers. Payload setters also mark success and return the
 * event for chaining, so most results count as successful only once their data is set.
 * PostsFetched differs: it starts successful and only setError clears it.
 */
package net.miletix.android.service;

import java.util.ArrayList;

import net.miletix.android.api.response.PostCommentResponse;
import net.miletix.android.model.Category;
import net.miletix.android.model.Post;
import net.miletix.android.model.PostsResponse;
import net.miletix.android.model.RatingsResponse;

public class Events {
    public static final String SAVED_ARTICLES_UPDATED = "SAVED_ARTICLES_UPDATED";
    /**
     * Private, so code outside Events can refer only to the public subclasses, while still using
     * the inherited getters.
     */
    private static class Event {
        /**
         * Defaults to false; only the payload setters, setSuccess or the PostsFetched constructor
         * turn it on.
         */
        protected boolean success;
        protected String errorMessage;

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        @Override
        public String toString() {
            return "Event{" +
                    "errorMessage='" + errorMessage + '\'' +
                    ", success=" + success +
                    '}';
        }
    }

    /**
     * Carries no payload, so success comes from setSuccess alone, which the worker calls when the
     * vote request gets a 2xx reply.
     */
    public static class CommentVoted extends Event {
        private int postId;
        private int commentId;

        public CommentVoted(int postId, int commentId) {
            this.postId = postId;
            this.commentId = commentId;
        }

        public int getPostId() {
            return postId;
        }

        public void setPostId(int postId) {
            this.postId = postId;
        }

        public int getCommentId() {
            return commentId;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        @Override
        public String toString() {
            return "CommentVoted{" +
                    "commentId=" + commentId +
                    ", postId=" + postId +
                    '}';
        }
    }

    public static class RatingsFetched extends Event {
        private ArrayList<RatingsResponse.Rating> ratings;
        private int postId;

        public RatingsFetched(int postId) {
            this.postId = postId;
        }

        public int getPostId() {
            return postId;
        }

        public void setPostId(int postId) {
            this.postId = postId;
        }

        public ArrayList<RatingsResponse.Rating> getRatings() {
            return ratings;
        }

        /**
         * Setting ratings is the only way this event becomes successful, and it does so even when
         * the list passed is null.
         */
        public RatingsFetched setRatings(ArrayList<RatingsResponse.Rating> ratings) {
            this.ratings = ratings;
            success = true;
            return this;
        }
    }

    public static class PostsFetched extends Event {
        private ArrayList<Post> posts;
        private int categoryId;

        /**
         * Starts as successful, unlike the other events, so isSuccess reports true unless setError
         * runs; setPosts does not touch the flag.
         */
        public PostsFetched(int categoryId) {
            this.categoryId = categoryId;
            this.success = true;
        }

        public ArrayList<Post> getPosts() {
            return posts;
        }

        public void setPosts(ArrayList<Post> posts) {
            this.posts = posts;
        }

        /**
         * Clears success and stores the message in one call, returning this for chaining.
         */
        public PostsFetched setError(String message) {
            this.success = false;
            this.errorMessage = message;
            return this;
        }

        public int getCategoryId() {
            return categoryId;
        }

        @Override
        public String toString() {
            return "PostsFetched{" +
                    "categoryId=" + categoryId +
                    "; success=" + success +
                    "}";
        }
    }

    /**
     * Success is set from outside through setSuccess, and setError clears it while storing the
     * message.
     */
    public static class CategoriesFetched extends Event {
        public CategoriesFetched() {
        }

        public CategoriesFetched setError(String message) {
            this.success = false;
            this.errorMessage = message;
            return this;
        }
    }

    public static class SearchDone extends Event {
        private PostsResponse postsResponse;

        public SearchDone() {
            super();
        }

        public PostsResponse getPostsResponse() {
            return postsResponse;
        }

        public SearchDone setPostsResponse(PostsResponse postsResponse) {
            this.postsResponse = postsResponse;
            success = true;
            return this;
        }
    }

    public static class PostComment extends Event {
        private PostCommentResponse response;

        public PostComment() {
            super();
        }

        public PostCommentResponse getResponse() {
            return response;
        }

        public PostComment setResponse(PostCommentResponse response) {
            this.response = response;
            success = true;
            return this;
        }
    }

    public static class HomePostsFetched extends Event {
        private ArrayList<Post> posts;
        private Category category;

        /**
         * The Category object itself, not just an id, is kept so a subscriber can place the posts
         * under the right category without a separate lookup.
         */
        public HomePostsFetched(Category category) {
            this.category = category;
        }

        public Category getCategory() {
            return category;
        }

        public void setCategory(Category category) {
            this.category = category;
        }

        public ArrayList<Post> getPosts() {
            return posts;
        }

        /**
         * Marks success whenever posts are set, even when the list is empty.
         */
        public HomePostsFetched setPosts(ArrayList<Post> posts) {
            this.posts = posts;
            success = true;
            return this;
        }
    }
}
