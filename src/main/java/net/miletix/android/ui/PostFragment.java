/*
 * Shows one post in a fragment: a header with title, date and comment count, an inline image
 * pager, an HTML body in a WebView, category chips, a bookmark toggle, sharing and two ad slots.
 * onCreateView binds the views and hides the content, then onActivityCreated reads the post and
 * optional search query from the arguments, sets up the toolbar and WebView, and waits for a
 * pre-draw pass in which the WebView has a width. Only then does showPost fill everything, because
 * the embedded video size is derived from that width. The saved state lives in savedPost, which
 * both the options menu and the bookmark icon read.
 */
package net.miletix.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.miletix.android.R;
import net.miletix.android.db.BookmarkedPostDao;
import net.miletix.android.model.Category;
import net.miletix.android.model.Post;
import net.miletix.android.model.Tag;
import net.miletix.android.service.Events;
import net.miletix.android.ui.comments.CommentsActivity;
import net.miletix.android.ui.gallery.GalleryActivity;
import net.miletix.android.ui.gallery.GalleryImage;
import net.miletix.android.ui.gallery.InlineGalleryPagerAdapter;
import net.miletix.android.ui.widgets.HeaderHideScrollView;
import net.miletix.android.utils.Utils;

import org.apmem.tools.layouts.FlowLayout;
import org.greenrobot.eventbus.EventBus;

public class PostFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener{

    private static final String TAG = "PostFragment";

    private static final String EXTRA_POST = "EXTRA_POST";
    private static final String EXTRA_POST_SLUG = "EXTRA_POST_SLUG";
    private static final String EXTRA_QUERY = "EXTRA_QUERY";

    /**
     * Horizontal part of a 16:9 ratio; showPost pairs it with 9 to derive the video height from
     * the WebView width.
     */
    private static final int POST_IMAGE_ASPECT_RATIO_16_9_HORIZONTAL = 16;


    private WebView webView;
    /**
     * Filled in the pre-draw listener; the width feeds the video size computed in showPost and
     * stays 0 until the first measure.
     */
    private int webViewHeight;
    private int webViewWidth;
    private TextView title;
    private TextView date;
    private TextView commentsCount;
    private View scrollViewContent;
    private ImageView mBookmarkedIcon;
    private ImageView mShareIcon;
    private TextView pagerPage;
    private ViewPager galleryPager;

    private FlowLayout mTagsLayout;

    private HeaderHideScrollView mHeaderHideScrollView;


    /**
     * Whether the post is bookmarked; false until showPost reads it from BookmarkedPostDao, so the
     * menu icon is only accurate after that.
     */
    private boolean savedPost;

    private Post mPost;
    /**
     * Search text that opened this post; null or empty means no highlighting in the title or the
     * body.
     */
    private String mQuery;

    private TextView showCommentsTextView;


    private AdView adView;
    private AdView squareAdView;

    private View postContentView;
    private View loadingProgressBar;

    private AppCompatActivity mActivity;

    public PostFragment(){

    }


    /**
     * Packs the post and query into the arguments Bundle so they survive fragment recreation; they
     * are read back in onActivityCreated, and the query may be null.
     */
    public static Fragment newInstance(Post post, String searchQuery) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_POST, post);
        bundle.putString(EXTRA_QUERY, searchQuery);
        PostFragment fragment = new PostFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // onCreateView has already run at this point, so the view fields used below are bound.
        mPost = getArguments().getParcelable(EXTRA_POST);
        mQuery = getArguments().getString(EXTRA_QUERY);

        mActivity = (AppCompatActivity) getActivity();

        View toolbarWrapper = getView().findViewById(R.id.toolbar_wrapper);

        Toolbar toolbar = getView().findViewById(R.id.activity_post_toolbar);
        mActivity.setSupportActionBar(toolbar);
        mActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        mActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        mActivity.getSupportActionBar().setCustomView(R.layout.view_toolbar_logo);

        // The scroll view takes the toolbar wrapper as its header so it can hide it while the
        // content scrolls.
        mHeaderHideScrollView.setHeaderView(toolbarWrapper);

        showCommentsTextView.setText(getString(R.string.show_comments_, mPost.getCommentsCount()+""));

        webView.getSettings().setJavaScriptEnabled(true);
        // The post cannot be rendered until the WebView's measured width is known, so this
        // listener polls each pre-draw pass.
        webView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        Log.d(TAG, "-> onPreDraw");
                        webViewHeight = webView.getMeasuredHeight();
                        webViewWidth = webView.getMeasuredWidth();

                        Log.d(TAG, "webViewHeight: "+webViewHeight + " webViewWidth: "+webViewWidth);

                        // While the width is still 0 the listener stays registered and tries again
                        // on the next pass. Once it is non-zero, the listener removes itself
                        // before calling showPost, which makes showPost run only once and keeps
                        // category chips from being added twice.
                        if(webViewWidth !=0){
                            webView.getViewTreeObserver().removeOnPreDrawListener(this);
                            showPost();
                        }

                        // Returning false cancels the current draw pass, both while waiting and on
                        // the pass that starts showPost.
                        return false;
                    }
                });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished");
                // The content stays invisible with a spinner until the HTML has finished loading,
                // so the reader never sees a half-laid-out body.
                postContentView.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);
            }

            // this disables webView to follow links...
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page tries to open goes to whatever activity handles ACTION_VIEW
                // for its URI, or a toast says that none does; returning true keeps the WebView
                // showing the post.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.no_app_available, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());


        setHasOptionsMenu(true);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCrateView");
        View rootView = inflater.inflate(R.layout.fragment_post, container, false);

        title = rootView.findViewById(R.id.fragment_post_title);
        date = rootView.findViewById(R.id.fragment_post_date);
        galleryPager = rootView.findViewById(R.id.fragment_post_gallery_pager);
        webView = rootView.findViewById(R.id.fragment_post_web_view);
        pagerPage = rootView.findViewById(R.id.fragment_post_view_pager_page);
        scrollViewContent = rootView.findViewById(R.id.fragment_post_scrollViewContent);
        mTagsLayout = rootView.findViewById(R.id.tags_wrapper);

        mHeaderHideScrollView = rootView.findViewById(R.id.fragment_post_scrollView);

        mBookmarkedIcon = rootView.findViewById(R.id.fragment_post_bookmarked);
        mShareIcon = rootView.findViewById(R.id.fragment_post_share);

        commentsCount = rootView.findViewById(R.id.tv_comments_count);

        showCommentsTextView = rootView.findViewById(R.id.tv_show_comments);

        postContentView = rootView.findViewById(R.id.post_content);

        loadingProgressBar = rootView.findViewById(R.id.loading_progress_bar);

        // INVISIBLE rather than GONE keeps the view's space in layout while it waits for
        // onPageFinished.
        postContentView.setVisibility(View.INVISIBLE);
        // The bookmark and share icons get their listeners only in showPost, so they stay hidden
        // and unclickable until the post is shown.
        mBookmarkedIcon.setVisibility(View.GONE);
        mShareIcon.setVisibility(View.GONE);


        // Both ad views start GONE and are shown only by their load callbacks.
        adView = rootView.findViewById(R.id.ad_view);
        adView.setVisibility(View.GONE);

        squareAdView = rootView.findViewById(R.id.square_ad_view);
        squareAdView.setVisibility(View.GONE);

        rootView.findViewById(R.id.tv_show_comments).setOnClickListener(this);
        commentsCount.setOnClickListener(this);

        return rootView;
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragment_post, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Re-read whenever the menu is invalidated, which both showPost and togglePostSaved
        // request after savedPost changes.
        menu.findItem(R.id.menu_post_fragment_save).setIcon(savedPost?R.drawable.ic_turned_in_24dp:R.drawable.ic_turned_in_not_24dp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.menu_post_fragment_save:
                togglePostSaved();
                return true;
            case R.id.menu_share:
                launchShareIntent();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Flips the flag and then saves or deletes the post, so the stored state follows the flag.
     * Both the header icon and the menu follow, and the event string on the default EventBus
     * tells subscribers that the saved list changed.
     */
    private void togglePostSaved(){
        savedPost = !savedPost;
        if(savedPost)
            BookmarkedPostDao.savePost(mPost);
        else
            BookmarkedPostDao.deletePost(mPost.getId());
        mBookmarkedIcon.setImageResource(savedPost?R.drawable.ic_turned_in_24dp:R.drawable.ic_turned_in_not_24dp);
        mActivity.supportInvalidateOptionsMenu();

        EventBus.getDefault().post(Events.SAVED_ARTICLES_UPDATED);
    }

    private void launchShareIntent(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TITLE, mPost.getTitle());
        // The shared text is the title, a newline, and the post's own web address from the server.
        sendIntent.putExtra(Intent.EXTRA_TEXT, mPost.getTitle() + "\n" + mPost.getUrl());
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_via)));
    }



    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        if (squareAdView != null) {
            squareAdView.resume();
        }

        // Keeps the WebView's own pause and resume in step with the fragment, as onPause does in
        // reverse.
        webView.onResume();

    }

    @Override
    public void onPause() {
        // Ads and the WebView pause before super.onPause, the reverse of the order in onResume.
        if (adView != null) {
            adView.pause();
        }
        if (squareAdView != null) {
            squareAdView.pause();
        }
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        if (squareAdView != null) {
            squareAdView.destroy();
        }
        webView.destroy();
        super.onDestroy();
    }



    private void showPost(){
        Log.d(TAG, "showPost");

        // The bookmark state is looked up only now, once the post is about to be shown, and drives
        // both the header icon and the menu icon.
        savedPost = BookmarkedPostDao.isPostSaved(mPost.getId());

        mBookmarkedIcon.setVisibility(View.VISIBLE);
        mShareIcon.setVisibility(View.VISIBLE);
        mBookmarkedIcon.setOnClickListener(this);
        mShareIcon.setOnClickListener(this);
        mBookmarkedIcon.setImageResource(savedPost?R.drawable.ic_turned_in_24dp:R.drawable.ic_turned_in_not_24dp);

        if(TextUtils.isEmpty(mQuery)){
            title.setText(Html.fromHtml(mPost.getTitle()));
        }else{
            // highlight the search query in the title, matched literally; each match keeps its case
            String highlightedTitle = Pattern.compile(Pattern.quote(mQuery), Pattern.CASE_INSENSITIVE).matcher(mPost.getTitle()).replaceAll("<b><u>$0</u></b>");
            title.setText(Html.fromHtml(highlightedTitle));
        }


        date.setText(Post.getFormattedDate(mPost.getDate()));
        commentsCount.setText(mPost.getCommentsCount() +" komentara");

        // Height for a 16:9 frame at the measured width, for example 1080 * 9 / 16.0 = 607.5,
        // truncated to 607 pixels.
        int iframeVideoHeight = (int)(webViewWidth * 9 / (double)POST_IMAGE_ASPECT_RATIO_16_9_HORIZONTAL);

        Log.d(TAG, "webViewWidth="+webViewWidth + " iframeVideoHeight="+iframeVideoHeight);

        float scale = getResources().getDisplayMetrics().density;
        // Converts pixels to density-independent units for the HTML. At density 3.0, a width of
        // 1080 and a height of 607 become 360 and 202, with the cast truncating 202.33.
        int scaledWidth = (int)(webViewWidth/scale);
        int scaledHeight = (int)(iframeVideoHeight/scale);

        Log.d(TAG, "scale: "+scale);
        Log.d(TAG, "scaledWidth: "+scaledWidth + " scaledHeight: "+scaledHeight);

        String htmlContent = Post.getContentForWebView(mPost.getContent(), mQuery, scaledWidth, scaledHeight);
        // The HTML comes from a string rather than a URL; onPageFinished later reveals the content
        // and hides the spinner.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", "about:blank");

        scrollViewContent.setVisibility(View.VISIBLE);

        // savedPost has just changed from its default, so the menu is rebuilt to show the right
        // bookmark icon.
        mActivity.supportInvalidateOptionsMenu();

        // The list is empty when passed in, so prepareGallery always falls back to the post's
        // large image as the single page.
        ArrayList<GalleryImage> galleryImages = new ArrayList<>();
        prepareGallery(galleryImages);

        showTags();

        loadBannerAd();
        loadSquareAd();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager position is zero-based, so position 2 of 5 images reads "3 / 5".
        pagerPage.setText((position+1)+" / "+galleryPager.getAdapter().getCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {


        // The comment count and the "show comments" text both open the comments screen for this
        // post.
        if(v.getId() == R.id.tv_comments_count || v.getId() == R.id.tv_show_comments){
            startActivity(CommentsActivity.showComments(getActivity(), mPost));
            return;
        }

        Object tag = v.getTag();

        // Views whose tag is a Tag object are only logged and the click is consumed here.
        if(tag != null && tag instanceof Tag){
            Log.i(TAG, "clicked tag: "+tag);
            return;
        }

        switch (v.getId()){
            case R.id.fragment_post_bookmarked:
                togglePostSaved();
                break;
            case R.id.fragment_post_share:
                launchShareIntent();
                break;
        }

    }


    private void prepareGallery(final ArrayList<GalleryImage> galleryImages){
        Log.d(TAG, "prepareGallery");
        // With no images supplied, the post's large image becomes the only page, with a null
        // second argument.
        if(galleryImages.isEmpty()){ //display post thumbnail as image
            galleryImages.add(new GalleryImage(mPost.getLargeImage(), null));
        }

        InlineGalleryPagerAdapter adapter = new InlineGalleryPagerAdapter(getActivity(), galleryImages, new InlineGalleryPagerAdapter.ImageClickListener() {
            @Override
            public void onImageClicked(int position) {
                // Tapping a page opens the full gallery on the same list at the tapped position.
                GalleryActivity.showGallery(getActivity(), mPost.getTitle(), galleryImages, position);
            }
        });
        galleryPager.setAdapter(adapter);
        galleryPager.addOnPageChangeListener(this);
        // The counter always starts at page 1, and it is hidden when there is only one image,
        // since "1 / 1" adds nothing.
        pagerPage.setText(1+" / "+galleryPager.getAdapter().getCount());
        pagerPage.setVisibility(galleryImages.size() > 1 ? View.VISIBLE:View.GONE);
    }

    private void showTags(){
        // One chip is inflated per post category and appended to the flow layout, so this must run
        // only once per view; each chip opens its category screen.
        for(final Category category : mPost.getCategories()){
            TextView tvTag = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_tag, mTagsLayout, false);
            tvTag.setText(category.getTitle());
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryActivity.showCategory(getActivity(), category);
                }
            });
            mTagsLayout.addView(tvTag);
        }        
    }


    private void loadBannerAd(){

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // The banner starts GONE. A successful load hands the view to Utils.expand, and a failed
        // load leaves it GONE.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "loadBannerAd onAdLoaded");
                Utils.expand(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.w(TAG, "loadBannerAd onAdFailedToLoad");
                adView.setVisibility(View.GONE);
            }
        });

        adView.loadAd(adRequest);


    }

    private void loadSquareAd(){

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Same load-then-reveal flow as the banner, applied to the square ad slot, which also
        // starts GONE.
        squareAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "loadSquareAd onAdLoaded");
                Utils.expand(squareAdView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.w(TAG, "loadSquareAd onAdFailedToLoad");
                squareAdView.setVisibility(View.GONE);
            }
        });

        squareAdView.loadAd(adRequest);


    }


}
