/*
 * Gives the rest of the app one shared gateway to the news site's API, as ready-made Retrofit
 * calls. The private constructor builds an OkHttp client whose interceptor can send each request
 * to another server. It also builds a Retrofit instance that turns the ApiService interface into
 * the object every public method forwards to. getInstance creates that single object on first use.
 * The methods return calls that have not run yet: the caller must execute or enqueue each one, and
 * enqueued callbacks are delivered on the main thread.
 */
package net.miletix.android.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Executor;

import net.miletix.android.api.response.PostCommentResponse;
import net.miletix.android.model.Categories;
import net.miletix.android.model.Post;
import net.miletix.android.model.PostResponse;
import net.miletix.android.model.PostsResponse;
import net.miletix.android.model.RatingsResponse;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the calls to the news site. The system property "miletix.server" (for instance
 * http://127.0.0.1:8080) sends every request to that server instead, full addresses included.
 */
public class ApiHandler {
    private static final String TAG = ApiHandler.class.getSimpleName();

    public static final String SERVER_PROPERTY = "miletix.server";

    /**
     * Created on the first getInstance call and kept for the life of the process, so every call
     * shares one OkHttp client and its connection pool.
     */
    private static ApiHandler instance;
    private final ApiService service;

    private ApiHandler() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Read on every request, so a server started later is still reached.
                HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY, ""));
                if (server != null) {
                    HttpUrl url = request.url().newBuilder().scheme(server.scheme())
                            .host(server.host()).port(server.port()).build();
                    Log.d(TAG, "-> " + url);
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        }).build();

        // Created once here, so every callback is posted to the same main-thread queue.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder()
                .baseUrl(Post.getUrl(""))
                .client(client)
                // enqueue callbacks run on the main thread, also where Retrofit does not detect
                // Android (the JVM under tests)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot each build a client.
     */
    public static synchronized ApiHandler getInstance() {
        if (instance == null) instance = new ApiHandler();
        return instance;
    }

    public Call<Categories> fetchCategories() {
        return service.fetchCategories();
    }

    public Call<PostsResponse> fetchPosts(int categoryId, int page) {
        return service.fetchPosts(categoryId, page);
    }

    public Call<PostsResponse> fetchHomePosts(int categoryId, int count) {
        return service.fetchHomePosts(categoryId, count);
    }

    public Call<PostsResponse> performSearch(String term, int page) {
        return service.performSearch(term, page);
    }

    public Call<PostResponse> fetchPost(String slug) {
        return service.fetchPost(slug);
    }

    public Call<PostCommentResponse> postComment(String content, String name, String email, int postId, int parentId) {
        return service.postComment(content, name, email, postId, parentId);
    }

    /**
     * url is a full address that overrides the base URL, so ratings can be fetched from a
     * different endpoint. It still passes through the interceptor above.
     */
    public Call<RatingsResponse> fetchCommentsRatings(String url, String action, String commentIds, String nonce) {
        return service.fetchCommentsRatings(url, action, commentIds, nonce);
    }

    /**
     * The body is returned raw; Gson does not parse it, and reading or closing it is up to the
     * caller.
     */
    public Call<ResponseBody> voteComment(String url, String action, int commentId, String nonce) {
        return service.voteComment(url, action, commentId, nonce);
    }
}
