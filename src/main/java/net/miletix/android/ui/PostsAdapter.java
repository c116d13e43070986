/*
 * Builds a RecyclerView list that mixes posts with category header rows, an optional ad row and
 * one footer row that either loads more or offers a retry. getPostPosition turns an adapter
 * position into an index in the post list by subtracting the header rows and the ad row above it,
 * so getItemCount, getItemViewType and onBindViewHolder must agree on one row layout. Binding the
 * footer calls LoadMoreListener.onLoadMore, and mLoading stays true until setPosts,
 * notifyDataSetUpdated or removeLoadingView clears it. Callers add headers with addCategory in
 * display order, between appends of the posts that follow them.
 */
package net.miletix.android.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.miletix.android.R;
import net.miletix.android.model.Category;
import net.miletix.android.model.Post;

public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The constructor replaces this with the caller's list, so the adapter and the caller share
     * one list, and getPosts returns that same list.
     */
    private ArrayList<Post> mPosts = new ArrayList<>();

    /**
     * Maps the adapter position of each header row to its category; getItemCount and
     * getPostPosition both count these keys as rows that are not posts.
     */
    private HashMap<Integer, Category> categories = new HashMap<>();


    private static final int TYPE_POST = 0;
    private static final int TYPE_HINT = 1;
    private static final int TYPE_LOADING_MORE = 10;
    private static final int TYPE_RETRY_LOADING_MORE = 20;
    private static final int TYPE_CARD = 40;
    private static final int TYPE_SMALL = 30;
    private static final int TYPE_AD = 60;
    private static final int TYPE_CATEGORY_HEADER = 50;

    /**
     * When true, the last row is the loading footer.
     */
    private boolean mHasMore;
    /**
     * When true, the last row is the retry footer instead; showRetryLoadingMoreFooter and the
     * retry click handler keep this flag and mHasMore from both being true.
     */
    private boolean retryLoadingMore;

    private static final String TAG = PostsAdapter.class.getSimpleName();

    /**
     * Set while a load-more request is in flight, so later binds of the footer row don't call
     * onLoadMore again.
     */
    private boolean mLoading;

    private LoadMoreListener mLoadMoreListener;

    private boolean mLargeCards;
    private PostClickListener mPostClickListener;

    public CategoryClickListener getCategoryClickListener() {
        return categoryClickListener;
    }

    public void setCategoryClickListener(CategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }

    private CategoryClickListener categoryClickListener;

    private String mQuery;

    public PostsAdapter(Context context, ArrayList<Post> posts) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mPosts = posts;
    }

    @Override
    public int getItemCount() {
        // Rows are the posts, plus one footer row while loading or retry is pending, plus one per
        // header, plus one for the ad. Example: 10 posts, 2 headers, mHasMore true and an ad at 3
        // give 10 + 1 + 2 + 1 = 14 rows.
        int count;

        if (mHasMore || retryLoadingMore) {

            count = mPosts.size() + 1;
        } else {
            count = mPosts.size();
        }

        count = count + categories.size();
        if(adViewPosition>-1)
            count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // The ad check runs first, so the ad row wins even if a header or the footer has the same
        // position.
        if (position == adViewPosition) {
            return TYPE_AD;
        } else {
            if (categories.containsKey(position))
                return TYPE_CATEGORY_HEADER;
            // Both footer types use the last row; the retry check runs before the loading check.
            if (retryLoadingMore && position == getItemCount() - 1) {
                return TYPE_RETRY_LOADING_MORE;
            }

            if (mHasMore && position == getItemCount() - 1) {
                return TYPE_LOADING_MORE;
            } else {
                // Anything not matched above is a post. Post.TYPE_CARD selects the large card
                // layout.
                if (mPosts.get(getPostPosition(position)).getDisplayType() == Post.TYPE_CARD) {
                    return TYPE_CARD;
                }
                return TYPE_POST;
            }
        }

    }

    private int getPostPosition(int position) {
        // Adds one for the ad row when it lies above position and one for every header at or above
        // position, then subtracts the total. Example: headers at 0 and 4 and no ad; position 5
        // gives 5 - 2 = 3, the fourth post.
        int addToPosition = 0;

        if (position > adViewPosition && adViewPosition > -1)
            addToPosition++;
        for (Map.Entry<Integer, Category> category : categories.entrySet()
                ) {
            if (category.getKey() <= position) {
                addToPosition++;
            }
        }
        position = position - addToPosition;
        return position;

    }

    public void setPostClickListener(PostClickListener postClickListener) {
        mPostClickListener = postClickListener;
    }

    /**
     * Appends rather than replaces, so a caller that wants a fresh list clears getPosts() first;
     * it also drops the retry footer and resets the loading guard.
     */
    public void setPosts(ArrayList<Post> posts) {
        retryLoadingMore = false;
        mLoading = false;
        mPosts.addAll(posts);
        notifyDataSetChanged();
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    /**
     * -1 means no ad row; any other value is the adapter position of the ad.
     */
    private int adViewPosition = -1;
    /**
     * Holds the AdView from the most recently created ad holder; loadSquareAd and its listener act
     * on this view.
     */
    private AdView adView;

    public void setAdViewPosition(int position) {
        adViewPosition = position;

        notifyDataSetChanged();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each ad holder hides its AdView until loadSquareAd reports a loaded ad.
        if (viewType == TYPE_AD) {
            FrameLayout holder = (FrameLayout) mLayoutInflater.inflate(R.layout.view_square_ad_recycler, parent, false);
            adView = holder.findViewById(R.id.square_ad_view);
            adView.setVisibility(View.GONE);
            loadSquareAd();
            return new AdViewHolder(holder);
        } else if (viewType == TYPE_CATEGORY_HEADER) {
            return new CategoryViewHolder(mLayoutInflater.inflate(R.layout.list_item_category, parent, false));
        } else if (viewType == TYPE_RETRY_LOADING_MORE) {
            return new RetryLoadMoreViewHolder(mLayoutInflater.inflate(R.layout.list_item_retry_load_more, parent, false));

        } else if (viewType == TYPE_CARD) {
            return new CardPostViewHolder(mLayoutInflater.inflate(R.layout.list_item_big_post, parent, false));
        } else if (viewType == TYPE_POST) {
            return new PostViewHolder(mLayoutInflater.inflate(R.layout.list_item_normal_post, parent, false));
        } else {
            // The fallback covers TYPE_LOADING_MORE.
            return new LoadMoreViewHolder(mLayoutInflater.inflate(R.layout.view_list_footer, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // AdViewHolder extends PostViewHolder, so it has to be checked before the PostViewHolder
        // branch or it would be bound as a post.
        if (holder instanceof AdViewHolder) {
            return;
        } else if (holder instanceof CategoryViewHolder) {

            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.categoryTitle.setText(categories.get(position).getTitle());
            // The click handler looks up the category by the position captured at bind time.
            if (categoryClickListener != null)
                categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        categoryClickListener.onCategoryClick(categories.get(position));
                    }
                });
            return;
        } else if (holder instanceof RetryLoadMoreViewHolder) {
            RetryLoadMoreViewHolder retryHolder = (RetryLoadMoreViewHolder) holder;

            // Retry swaps the retry footer for the loading footer, asks for the next page as a
            // retry and redraws so the new footer shows; without a listener the click does
            // nothing.
            retryHolder.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreListener != null) {
                        retryLoadingMore = false;
                        mHasMore = true;
                        mLoadMoreListener.onLoadMore(true);
                        notifyDataSetChanged();
                    }


                }
            });
        } else if (holder instanceof LoadMoreViewHolder) {
            // Binding the footer is what triggers loading the next page.
            if (!mLoading && mLoadMoreListener != null) {
                // The LoadMoreViewHolder is now on screen.
                mLoading = true;
                mLoadMoreListener.onLoadMore(false);
            }
        } else if (holder instanceof PostViewHolder) {

            // This branch also binds CardPostViewHolder, which extends PostViewHolder. Card rows
            // load the large image with the gallery_error placeholder, and other rows load the
            // thumbnail.
            final int actualPosition = getPostPosition(position);
            PostViewHolder postViewHolder = (PostViewHolder) holder;

            postViewHolder.categoryTitle.setText(mPosts.get(actualPosition).getCategoryTitle());

            //set highlighted query
            if (TextUtils.isEmpty(mQuery)) {
                postViewHolder.title.setText(Html.fromHtml(mPosts.get(actualPosition).getTitle()));
            } else {
                // The query is compiled as a case-insensitive pattern, and each match is replaced
                // by the query itself in bold, so the shown text takes the query's casing.
                // Example: query "art" and title "Art Show" give "<b>art</b> Show".
                Pattern p = Pattern.compile(mQuery, Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(mPosts.get(actualPosition).getTitle());
                postViewHolder.title.setText(Html.fromHtml(m.replaceAll("<b>" + mQuery + "</b>")));
            }

            postViewHolder.date.setText(Post.getSinceTime(mPosts.get(actualPosition).getDate()));

            postViewHolder.commentsCount.setText(mPosts.get(actualPosition).getCommentsCount() + "");

            //load post image
            Glide.with(mContext)
                    .load(getItemViewType(position) == TYPE_CARD ? mPosts.get(actualPosition).getLargeImage() :
                            mPosts.get(actualPosition).getThumbnailImage())
                    .placeholder(getItemViewType(position) == TYPE_CARD ? R.drawable.gallery_error : R.drawable.list_item_image_placeholder)
                    .error(getItemViewType(position) == TYPE_CARD ? R.drawable.gallery_error : R.drawable.list_item_image_placeholder)
                    .into(postViewHolder.image);

            postViewHolder.post = mPosts.get(actualPosition);


            // The listener captures actualPosition at bind time and reads the post from the list
            // again when clicked.
            postViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPostClickListener.onPostClick(mPosts.get(actualPosition));
                }
            });




        }
    }


    /**
     * Takes an index into the post list, not an adapter position, so header and ad rows are not
     * skipped here.
     */
    public String getPostSlug(int position) {
        return mPosts.get(position).getSlug();
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public void notifyDataSetUpdated() {
        mLoading = false;
        retryLoadingMore = false;
        notifyDataSetChanged();
    }

    /**
     * mHasMore is cleared before getItemCount runs, so the count no longer includes the footer and
     * equals the index the footer had. Example: 10 posts with the footer at 10 give a count of 10,
     * so row 10 is removed.
     */
    public void removeLoadingView() {
        mLoading = false;
        mHasMore = false;
        notifyItemRemoved(getItemCount());
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    /**
     * Does nothing while no posts are loaded, so an empty list never shows the retry footer.
     */
    public void showRetryLoadingMoreFooter() {
        if (mPosts.size() > 0) {
            retryLoadingMore = true;
            mHasMore = false;
            notifyDataSetChanged();
        }

    }

    /**
     * Appends, then clears the loading and retry flags and redraws everything.
     */
    public void append(List<Post> posts) {
        mPosts.addAll(posts);
        notifyDataSetUpdated();
    }

    public void addCategory(Category category) {
        // The key is the current row count less the footer, so the header lands after everything
        // added so far and above the footer. Headers must be added in display order, interleaved
        // with the posts that follow them.
        categories.put(getItemCount() - (mHasMore || retryLoadingMore ? 1 : 0), category);
    }

    public static class PostViewHolderr extends RecyclerView.ViewHolder {
        public View view;
        public String postSlug;
        public int position;

        public PostViewHolderr(View itemView) {
            super(itemView);

            view = itemView;
        }
    }

    public static class PostViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView date;
        public TextView categoryTitle;
        public ImageView image;
        public Post post;
        public TextView commentsCount;

        public PostViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.list_item_post_title);
            date = itemView.findViewById(R.id.list_item_post_date);
            categoryTitle = itemView.findViewById(R.id.list_item_post_category);
            image = itemView.findViewById(R.id.list_item_post_image);
            commentsCount = itemView.findViewById(R.id.tv_comments_count);
        }

    }

    public static class CardPostViewHolder extends PostViewHolder {


        public CardPostViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class AdViewHolder extends PostViewHolder {


        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {


        public TextView categoryTitle;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryTitle = itemView.findViewById(R.id.tv_category_title);
        }
    }

    public static class HintViewHolder extends RecyclerView.ViewHolder {

        public int position;
        public String postSlug;
        public ImageView icon;

        public HintViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.list_item_swipe_hint_icon);
        }

    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);

        }

    }

    public static class RetryLoadMoreViewHolder extends RecyclerView.ViewHolder {
        public Button retryButton;

        public RetryLoadMoreViewHolder(View itemView) {
            super(itemView);

            retryButton = itemView.findViewById(R.id.retry_load_more);

        }

    }

    public interface LoadMoreListener {
        void onLoadMore(boolean isRetry);
    }

    public interface PostClickListener {
        void onPostClick(Post post);
    }

    public interface CategoryClickListener {
        void onCategoryClick(Category category);
    }

    /**
     * Returns the live map, so changes made through it alter the row layout, but the rows on
     * screen change only after a notify call.
     */
    public HashMap<Integer, Category> getCategories() {
        return categories;
    }

    /**
     * Replaces the map outright; no redraw happens here.
     */
    public void setCategories(HashMap<Integer, Category> categories) {
        this.categories = categories;
    }

    /**
     * The listener is attached before loadAd so the load result reaches it. On success the ad view
     * is made visible if it isn't on screen already, and its row is refreshed; on failure the view
     * is hidden and the row is refreshed.
     */
    private void loadSquareAd() {
        Log.d(TAG, "loadSquareAd");
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                Log.d(TAG, "loadSquareAd onAdLoaded");


                if (!adView.isShown()) {
                    adView.setVisibility(View.VISIBLE);
                    notifyItemChanged(adViewPosition);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.w(TAG, "loadSquareAd onAdFailedToLoad");

                adView.setVisibility(View.GONE);
                notifyItemChanged(adViewPosition);
            }
        });
        // Load an ad into the AdMob banner view.
        adView.loadAd(adRequest);

    }
}
