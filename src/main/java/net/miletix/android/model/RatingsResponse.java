/*
 * Gson target for the comment ratings response: a status, a nonce, an optional message and one
 * entry per comment. The nonce is what the next fetchCommentsRatings or voteComment call passes
 * along.
 */
package net.miletix.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Up and down votes of comments, with the nonce that the next ratings or vote request sends.
 */
public class RatingsResponse {

    private String status;
    /**
     * Null when the server sends none.
     */
    private String nonce;
    private String message;
    /**
     * Initialised so the list is empty, not null, when the key is missing.
     */
    private ArrayList<Rating> ratings = new ArrayList<>();

    public boolean isStatusOk() {
        return "ok".equals(status);
    }

    public String getNonce() {
        return nonce;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Rating> getRatings() {
        return ratings;
    }

    @Override
    public String toString() {
        return "RatingsResponse{status='" + status + "', ratings=" + ratings.size() + "}";
    }

    /**
     * All three fields are strings in the JSON, so callers must parse the numbers. A value that is
     * not numeric will throw on parse.
     */
    public static class Rating {
        /**
         * SerializedName maps the server's snake_case keys onto these fields.
         */
        @SerializedName("comment_id")
        private String commentId;
        @SerializedName("up_votes")
        private String upVotes;
        @SerializedName("down_votes")
        private String downVotes;

        public String getCommentId() {
            return commentId;
        }

        public String getUpVotes() {
            return upVotes;
        }

        public String getDownVotes() {
            return downVotes;
        }
    }
}
