/*
 * Shows one post by placing a PostFragment in R.id.activity_post_content. A post arrives either as
 * a parcelable extra, through the showPost helpers or getLaunchIntent, or as a VIEW deep link
 * whose first path segment is a slug; that slug is fetched through ApiHandler before the fragment
 * is shown. onCreate and onNewIntent both route through handleIntent, so a reused instance swaps
 * in the new post.
 */
package net.miletix.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import net.miletix.android.App;
import net.miletix.android.R;
import net.miletix.android.api.ApiHandler;
import net.miletix.android.model.Post;
import net.miletix.android.model.PostResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostActivity extends AppCompatActivity {

	private static final String TAG = PostActivity.class.getSimpleName();

	private static final String EXTRA_POST = "EXTRA_POST";
	private static final String EXTRA_QUERY = "EXTRA_QUERY";

	private static final String EXTRA_POST_SLUG = "EXTRA_POST_SLUG";
	private static final String EXTRA_PUSHED_POST = "EXTRA_PUSHED_POST";

	private Post mPost;

	private ProgressDialog mFetchingPostProgress;

	/**
	 * @param searchQuery search query string that got the post
	 */
	public static void showPost(Activity activity, Post post, String searchQuery){
		// REORDER_TO_FRONT brings an existing PostActivity in the task forward instead of stacking
		// another one, and the new intent then reaches onNewIntent.
		Intent intent = new Intent(activity, PostActivity.class);
		intent.putExtra(EXTRA_POST, post);
		intent.putExtra(EXTRA_QUERY, searchQuery);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		activity.startActivity(intent);
	}

    /**
     * This overload leaves out EXTRA_QUERY, so handleIntent reads a null query.
     */
    public static void showPost(Activity activity, Post post){
        Intent intent = new Intent(activity, PostActivity.class);
        intent.putExtra(EXTRA_POST, post);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        activity.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the given context is not an Activity.
     */
    public static Intent getLaunchIntent(Context context, Post post){
		Intent intent = new Intent(context, PostActivity.class);
		intent.putExtra(EXTRA_POST, post);
		intent.putExtra(EXTRA_PUSHED_POST, true);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		setContentView(R.layout.activity_post);

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.d(TAG, "onNewIntent");

		handleIntent(intent);
	}

	private void handleIntent(Intent intent){
		String action = intent.getAction();
		// Only an explicit VIEW action is treated as a deep link; every other intent, including
		// one with no action, takes the extra branch.
		if(action != null && action.equals(Intent.ACTION_VIEW)) {
			// from share deep link
			Uri uri = intent.getData();
			Log.i(TAG, "uri: " + uri);
			String postSlug = extractPostSlug(uri);
			// A link with no path segment cannot name a post, so the activity shows a message and
			// closes instead of staying empty.
			if (postSlug == null) {
				Toast.makeText(this, R.string.unknown_url_format, Toast.LENGTH_SHORT).show();
				finish();
				return;
			} else {
				// show progress and fetch post
				fetchPost(postSlug);
			}
		} else {
            // from home or category screen
            if(intent.hasExtra(EXTRA_POST)) {
                mPost = intent.getParcelableExtra(EXTRA_POST);

                String query = intent.getStringExtra(EXTRA_QUERY);

                // The fragment is replaced rather than added, so a second intent delivered to the
                // same instance shows only the new post.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_post_content, PostFragment.newInstance(mPost, query))
                        .commit();

				intent.hasCategory(EXTRA_PUSHED_POST);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private String extractPostSlug(Uri uri){
		List<String> pathSegments = uri.getPathSegments();
		Log.i(TAG, "pathSegments: "+pathSegments);
		// A link whose path is /some-post/ gives the slug "some-post", and a link with an empty
		// path gives null.
		return pathSegments.size() > 0 ? pathSegments.get(0) : null;
	}

	private void fetchPost(String postSlug){
		Log.d(TAG, "[fetchPost postSlug="+postSlug+"]");

		// The dialog is shown before the request is queued, and each callback branch cancels it;
		// Retrofit on Android runs these callbacks on the main thread, so the fragment transaction
		// and the toasts run there.
		showFetchingPostProgress();

		ApiHandler.getInstance().fetchPost(postSlug).enqueue(new Callback<PostResponse>() {
			@Override
			public void onResponse(Call<PostResponse> call, Response<PostResponse> response) {
				if(response.isSuccessful()) {
					PostResponse postResponse = response.body();
					Log.d(TAG, "[fetchPost success]");
					Log.i(TAG, "post: "+postResponse);

					cancelFetchingPostProgress();

					// The HTTP call can succeed while the body reports a bad status, and that case
					// closes the activity just as a network failure does.
					if(postResponse.isStatusOk()) {
						mPost = postResponse.getPost();

						// show post
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.activity_post_content, PostFragment.newInstance(mPost, null))
								.commit();

					} else {
						Toast.makeText(PostActivity.this, R.string.failed_to_fetch_post, Toast.LENGTH_SHORT).show();
						finish();
					}

				} else {

					// A non-2xx response shows the server's message but leaves the activity open
					// without a fragment.
					Log.w(TAG, "fetchPost onResponse error: "+response.message());
					
					cancelFetchingPostProgress();
					
					Toast.makeText(App.instance, "Greška: "+response.message(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<PostResponse> call, Throwable t) {
                cancelFetchingPostProgress();
                Toast.makeText(PostActivity.this, R.string.failed_to_fetch_post, Toast.LENGTH_SHORT).show();
                finish();
			}
		});
	}

	private void showFetchingPostProgress(){
		mFetchingPostProgress = new ProgressDialog(this);
		mFetchingPostProgress.setMessage(getString(R.string.fetching_post));
		// When the user cancels, the dialog only closes, because the listener is empty; the
		// request keeps running and its callback still replaces the content or finishes the
		// activity.
		mFetchingPostProgress.setCancelable(true);
		mFetchingPostProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mFetchingPostProgress.show();
	}

	private void cancelFetchingPostProgress(){

		// The field is set only by showFetchingPostProgress, so the null check covers calls made
		// when no dialog was ever shown.
		if(mFetchingPostProgress != null)
			mFetchingPostProgress.cancel();
	}
}
