/*
 * Declares the HTTP endpoints that Retrofit turns into calls for ApiHandler. GET methods take
 * their arguments as query parameters appended to the base URL. POST methods send form-encoded
 * fields. The two methods with an @Url parameter post to whatever address the caller passes,
 * ignoring the base path.
 */
package net.miletix.android.api;

import net.miletix.android.api.response.PostCommentResponse;
import net.miletix.android.model.Categories;
import net.miletix.android.model.PostResponse;
import net.miletix.android.model.PostsResponse;
import net.miletix.android.model.RatingsResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The news site's JSON API; ratings and votes go to the full address the caller passes.
 */
interface ApiService {

    @GET("get_category_index/")
    Call<Categories> fetchCategories();

    @GET("get_category_posts/")
    Call<PostsResponse> fetchPosts(@Query("id") int categoryId, @Query("page") int page);

    /**
     * Uses the same endpoint as fetchPosts, but sends count instead of page. So it asks for one
     * batch of the given size, without paging.
     */
    @GET("get_category_posts/")
    Call<PostsResponse> fetchHomePosts(@Query("id") int categoryId, @Query("count") int count);

    @GET("get_search_results/")
    Call<PostsResponse> performSearch(@Query("search") String term, @Query("page") int page);

    @GET("get_post/")
    Call<PostResponse> fetchPost(@Query("slug") String slug);

    /**
     * FormUrlEncoded sends the fields as an application/x-www-form-urlencoded body. A parentId of
     * 0 normally means a top-level comment.
     */
    @FormUrlEncoded
    @POST("respond/submit_comment/")
    Call<PostCommentResponse> postComment(@Field("content") String content, @Field("name") String name,
                                          @Field("email") String email, @Field("post_id") int postId,
                                          @Field("parent") int parentId);

    @FormUrlEncoded
    @POST
    Call<RatingsResponse> fetchCommentsRatings(@Url String url, @Field("action") String action,
                                               @Field("comment_ids") String commentIds, @Field("nonce") String nonce);

    /**
     * Posts a single comment id. The response is not mapped to a model type.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> voteComment(@Url String url, @Field("action") String action,
                                   @Field("comment_id") int commentId, @Field("nonce") String nonce);
}
