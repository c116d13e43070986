/*
 * Feeds a RecyclerView whose rows are groups of up to four posts, category header rows placed at
 * fixed adapter positions, and at most one footer row that either triggers the next page load or
 * offers a retry. The caller appends groups and headers as pages arrive; every group row's adapter
 * position is its group index plus the number of headers at or before it. Binding the loading
 * footer asks the LoadMoreListener for more data, and the caller answers with setPosts, append,
 * removeLoadingView or showRetryLoadingMoreFooter, which adjust the footer flags before
 * refreshing. Clicks on headers and post slots are handed to the registered listeners.
 */
package net.miletix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.miletix.android.R;
import net.miletix.android.model.Category;
import net.miletix.android.model.Post;
import net.miletix.android.model.TabletPostsGroup;

public class TabletPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns only TYPE_CATEGORY_HEADER, TYPE_RETRY_LOADING_MORE,
     * TYPE_LOADING_MORE and TYPE_POST; onCreateViewHolder sends any type it does not name,
     * TYPE_LOADING_MORE included, to the loading footer layout.
     */
    private static final int TYPE_POST = 0;
    private static final int TYPE_HINT = 1;
    private static final int TYPE_LOADING_MORE = 10;
    private static final int TYPE_RETRY_LOADING_MORE = 20;
    private static final int TYPE_SMALL = 30;
    private static final int TYPE_CARD = 40;
    private static final int TYPE_CATEGORY_HEADER = 50;

    private boolean mLargeCards;
    private Context mContext;
    /**
     * Set when the loading footer is bound and a load is requested, so rebinding that footer
     * during a pending request does not request again; setPosts, notifyDataSetUpdated and
     * removeLoadingView clear it.
     */
    private boolean mLoading;
    /**
     * Either this flag or retryLoadingMore adds one footer row at the end; getItemCount counts a
     * single footer row when either is set.
     */
    private boolean mHasMore;
    private LayoutInflater mLayoutInflater;
    private LoadMoreListener mLoadMoreListener;
    private PostClickListener mPostClickListener;
    private boolean retryLoadingMore;
    private ArrayList<TabletPostsGroup> postsGroups = new ArrayList<>();
    private CategoryClickListener categoryClickListener;
    /**
     * Keys are adapter positions of header rows, not group indexes; every other position except
     * the footer holds a group.
     */
    private HashMap<Integer, Category> categories = new HashMap<>();
    private String mQuery;

    /**
     * The adapter keeps the given list itself, so later setPosts and append calls add to the
     * caller's list as well.
     */
    public TabletPostsAdapter(Context context, ArrayList<TabletPostsGroup> postsGroups) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.postsGroups = postsGroups;
    }

    public TabletPostsAdapter.CategoryClickListener getCategoryClickListener() {
        return categoryClickListener;
    }

    public void setCategoryClickListener(TabletPostsAdapter.CategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 3 groups, 1 header and a pending load give 3 + 1 + 1 = 5 rows, with the
        // footer at position 4.
        int size = 0;
        if (mHasMore || retryLoadingMore) {
            size = postsGroups.size() + 1;
        } else {
            size = postsGroups.size();
        }

        return size + categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are checked first, so a header key wins even at the last position; the retry
        // footer is checked before the loading footer.
        if (categories.containsKey(position)) {
            return TYPE_CATEGORY_HEADER;
        }
        if (retryLoadingMore && position == getItemCount() - 1) {
            return TYPE_RETRY_LOADING_MORE;
        }
        return (mHasMore && position == getItemCount() - 1) ? TYPE_LOADING_MORE : TYPE_POST;
    }

    // Maps an adapter position to a group index by skipping the category headers at or before it.
    private int getPostPosition(int position) {
        // For example, with headers at 0 and 3, position 4 has two keys at or before it and maps
        // to group 2, while position 1 maps to group 0. Each call walks the whole map.
        int categoriesCount = 0;
        Iterator<Map.Entry<Integer, Category>> it = categories.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Category> entry = it.next();
            if (entry.getKey() <= position) {
                categoriesCount++;
            }
        }
        return position - categoriesCount;
    }

    public void setPostClickListener(PostClickListener postClickListener) {
        mPostClickListener = postClickListener;
    }

    /**
     * Adds to the groups already held rather than replacing them, and clears both footer flags
     * used for an in-progress or failed load before refreshing every row.
     */
    public void setPosts(ArrayList<TabletPostsGroup> postsGroups) {
        retryLoadingMore = false;
        mLoading = false;
        this.postsGroups.addAll(postsGroups);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it reach the adapter without any
     * notification.
     */
    public List<TabletPostsGroup> getPosts() {
        return postsGroups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Card holders are created only for TYPE_CARD; header, retry and post types get their own
        // layouts, and everything else gets the loading footer.
        if (viewType == TYPE_CATEGORY_HEADER) {
            return new CategoryViewHolder(
                    mLayoutInflater.inflate(R.layout.list_item_category, parent, false));
        } else if (viewType == TYPE_RETRY_LOADING_MORE) {
            return new RetryLoadMoreViewHolder(mLayoutInflater.inflate(R.layout.list_item_retry_load_more, parent, false));
        } else if (viewType == TYPE_CARD) {
            return new CardPostViewHolder(
                    mLayoutInflater.inflate(R.layout.list_item_big_post, parent, false));
        } else if (viewType == TYPE_POST) {
            return new PostViewHolder(
                    mLayoutInflater.inflate(R.layout.list_item_posts_tablet, parent, false));
        } else {
            return new LoadMoreViewHolder(mLayoutInflater.inflate(R.layout.view_list_footer, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // A header row's position is its key in categories, so the lookup by position finds its
        // Category.
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).categoryTitle.setText(categories.get(position).getTitle());
            // The listener is attached only if one is set at bind time; the click handler reads
            // the map again with the bound position when tapped.
            if (categoryClickListener != null)
                ((CategoryViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        categoryClickListener.onCategoryClick(categories.get(position));
                    }
                });
            return;
        }
        // The retry footer does nothing on bind; loading starts only when its button is tapped.
        if (holder instanceof TabletPostsAdapter.RetryLoadMoreViewHolder) {
            ((RetryLoadMoreViewHolder) holder).retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreListener != null) {
                        // The flags flip before the refresh, so getItemCount and getItemViewType
                        // then report the loading footer in the last row instead of the retry
                        // footer.
                        retryLoadingMore = false;
                        mHasMore = true;
                        mLoadMoreListener.onLoadMore(true);
                        notifyDataSetChanged();
                    }
                }
            });
        } else if (holder instanceof TabletPostsAdapter.LoadMoreViewHolder) {
            // Binding the footer is what starts a page load, so the mLoading guard keeps repeated
            // binds from firing duplicate requests.
            if (!mLoading && mLoadMoreListener != null) {
                mLoading = true;
                mLoadMoreListener.onLoadMore(false);
            }
        } else if (holder instanceof TabletPostsAdapter.PostViewHolder) {
            // Translates the adapter position to a group index. All four slot visibilities are set
            // before any early return, because a recycled holder may still show slots from the
            // group it was bound to before.
            final int actualPosition = getPostPosition(position);

            // A category with fewer than four posts leaves the last slots of its group empty.
            ((PostViewHolder) holder).post0Root.setVisibility(postsGroups.get(actualPosition).getPosts()[0] == null ? View.INVISIBLE : View.VISIBLE);
            ((PostViewHolder) holder).post1Root.setVisibility(postsGroups.get(actualPosition).getPosts()[1] == null ? View.INVISIBLE : View.VISIBLE);
            ((PostViewHolder) holder).post2Root.setVisibility(postsGroups.get(actualPosition).getPosts()[2] == null ? View.INVISIBLE : View.VISIBLE);
            ((PostViewHolder) holder).post3Root.setVisibility(postsGroups.get(actualPosition).getPosts()[3] == null ? View.INVISIBLE : View.VISIBLE);
            // Slots are filled in order and binding stops at the first empty one, so slots after
            // an empty slot are left as they were; groups are expected to fill from slot 0.
            if (postsGroups.get(actualPosition).getPosts()[0] == null) return;

            ((PostViewHolder) holder).categoryTitle0.setText(postsGroups.get(actualPosition).getPosts()[0].getCategoryTitle());
            ((PostViewHolder) holder).date0.setText(postsGroups.get(actualPosition).getPosts()[0].getFormattedDate());
            ((PostViewHolder) holder).title0.setText(postsGroups.get(actualPosition).getPosts()[0].getTitle());
            // Glide loads the thumbnail asynchronously into the slot's image view.
            Glide.with(mContext)
                    .load(postsGroups.get(actualPosition).getPosts()[0].getThumbnailImage())
                    .into(((PostViewHolder) holder).image0);

            ((PostViewHolder) holder).post0Root.setOnClickListener(new View.OnClickListener() {
                // The click looks up the post when tapped, using the group index captured at bind
                // time.
                @Override
                public void onClick(View v) {
                    mPostClickListener.onPostClick(postsGroups.get(actualPosition).getPosts()[0]);
                }
            });

            // Slots 1 to 3 repeat the slot 0 steps with their own views.
            if (postsGroups.get(actualPosition).getPosts()[1] == null) return;
            ((PostViewHolder) holder).categoryTitle1.setText(postsGroups.get(actualPosition).getPosts()[1].getCategoryTitle());
            ((PostViewHolder) holder).date1.setText(postsGroups.get(actualPosition).getPosts()[1].getFormattedDate());
            ((PostViewHolder) holder).title1.setText(postsGroups.get(actualPosition).getPosts()[1].getTitle());
            Glide.with(mContext)
                    .load(postsGroups.get(actualPosition).getPosts()[1].getThumbnailImage())
                    .into(((PostViewHolder) holder).image1);

            ((PostViewHolder) holder).post1Root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPostClickListener.onPostClick(postsGroups.get(actualPosition).getPosts()[1]);
                }
            });

            if (postsGroups.get(actualPosition).getPosts()[2] == null) return;
            ((PostViewHolder) holder).categoryTitle2.setText(postsGroups.get(actualPosition).getPosts()[2].getCategoryTitle());
            ((PostViewHolder) holder).date2.setText(postsGroups.get(actualPosition).getPosts()[2].getFormattedDate());
            ((PostViewHolder) holder).title2.setText(postsGroups.get(actualPosition).getPosts()[2].getTitle());
            Glide.with(mContext)
                    .load(postsGroups.get(actualPosition).getPosts()[2].getThumbnailImage())
                    .into(((PostViewHolder) holder).image2);

            ((PostViewHolder) holder).post2Root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPostClickListener.onPostClick(postsGroups.get(actualPosition).getPosts()[2]);
                }
            });

            if (postsGroups.get(actualPosition).getPosts()[3] == null) return;
            ((PostViewHolder) holder).categoryTitle3.setText(postsGroups.get(actualPosition).getPosts()[3].getCategoryTitle());
            ((PostViewHolder) holder).date3.setText(postsGroups.get(actualPosition).getPosts()[3].getFormattedDate());
            ((PostViewHolder) holder).title3.setText(postsGroups.get(actualPosition).getPosts()[3].getTitle());
            Glide.with(mContext)
                    .load(postsGroups.get(actualPosition).getPosts()[3].getThumbnailImage())
                    .into(((PostViewHolder) holder).image3);

            ((PostViewHolder) holder).post3Root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPostClickListener.onPostClick(postsGroups.get(actualPosition).getPosts()[3]);
                }
            });
        }
    }

    /**
     * Does not notify; the footer row appears or disappears only on the next refresh.
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    /**
     * Clearing mLoading lets the next bind of the loading footer request another page.
     */
    public void notifyDataSetUpdated() {
        mLoading = false;
        retryLoadingMore = false;
        notifyDataSetChanged();
    }

    public void removeLoadingView() {
        mLoading = false;
        // mHasMore is cleared before getItemCount is called. The count without the footer is
        // therefore the footer's own index.
        mHasMore = false;
        // For example, 4 groups and 1 header give a count of 5 once the flag is cleared, and 5 was
        // the footer's index.
        notifyItemRemoved(getItemCount());
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * With no groups yet the call is ignored; otherwise the loading footer is replaced by the
     * retry footer in the same last row.
     */
    public void showRetryLoadingMoreFooter() {
        if (postsGroups.size() > 0) {
            retryLoadingMore = true;
            mHasMore = false;
            notifyDataSetChanged();
        }
    }

    /**
     * notifyDataSetUpdated also clears the loading and retry flags, so the loading footer can
     * request again on its next bind.
     */
    public void append(TabletPostsGroup group) {
        postsGroups.add(group);
        notifyDataSetUpdated();
    }

    public void addCategory(Category category) {
        // The key is the current row count less the footer, so the header occupies the next row
        // above the footer and the groups appended afterwards follow it. For example, with 3
        // groups and no headers, the header is stored at position 3, with or without a footer.
        // This call does not notify the RecyclerView.
        categories.put(getItemCount() - (mHasMore || retryLoadingMore ? 1 : 0), category);
    }

    /**
     * Returns the live map; keys are adapter positions.
     */
    public HashMap<Integer, Category> getCategories() {
        return categories;
    }

    /**
     * Replaces the map without notifying; its keys must be adapter positions consistent with the
     * groups held.
     */
    public void setCategories(HashMap<Integer, Category> categories) {
        this.categories = categories;
    }

    public interface PostClickListener {
        public void onPostClick(Post post);
    }

    public interface LoadMoreListener {
        /**
         * retry is true when the retry button was tapped and false when the loading footer was
         * bound.
         */
        void onLoadMore(boolean retry);
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the title view of a header row, looked up once when the holder is created.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryTitle;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryTitle = itemView.findViewById(R.id.tv_category_title);
        }
    }

    public static class RetryLoadMoreViewHolder extends RecyclerView.ViewHolder {
        /**
         * The button whose tap switches the footer back to loading and asks for the page again.
         */
        public Button retryButton;

        public RetryLoadMoreViewHolder(View itemView) {
            super(itemView);

            retryButton = itemView.findViewById(R.id.retry_load_more);
        }
    }

    public interface CategoryClickListener {

        public void onCategoryClick(Category category);
    }

    /**
     * Holds four post slots, each with a root view plus title, date, category and image views;
     * onBindViewHolder fills them from a group's posts array by index.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {

        public View post0Root;
        public TextView title0;
        public TextView date0;
        public TextView categoryTitle0;
        public ImageView image0;
        public Post post0;

        public View post1Root;
        public TextView title1;
        public TextView date1;
        public TextView categoryTitle1;
        public ImageView image1;
        public Post post1;

        public View post2Root;
        public TextView title2;
        public TextView date2;
        public TextView categoryTitle2;
        public ImageView image2;
        public Post post2;

        public View post3Root;
        public TextView title3;
        public TextView date3;
        public TextView categoryTitle3;
        public ImageView image3;
        public Post post3;

        public PostViewHolder(View itemView) {
            super(itemView);

            post0Root = itemView.findViewById(R.id.post_0);
            title0 = itemView.findViewById(R.id.list_item_post_title_0);
            date0 = itemView.findViewById(R.id.list_item_post_date_0);
            categoryTitle0 = itemView.findViewById(R.id.list_item_post_category_0);
            image0 = itemView.findViewById(R.id.list_item_post_image_0);

            post1Root = itemView.findViewById(R.id.post_1);
            title1 = itemView.findViewById(R.id.list_item_post_title_1);
            date1 = itemView.findViewById(R.id.list_item_post_date_1);
            categoryTitle1 = itemView.findViewById(R.id.list_item_post_category_1);
            image1 = itemView.findViewById(R.id.list_item_post_image_1);

            post2Root = itemView.findViewById(R.id.post_2);
            title2 = itemView.findViewById(R.id.list_item_post_title_2);
            date2 = itemView.findViewById(R.id.list_item_post_date_2);
            categoryTitle2 = itemView.findViewById(R.id.list_item_post_category_2);
            image2 = itemView.findViewById(R.id.list_item_post_image_2);

            post3Root = itemView.findViewById(R.id.post_3);
            title3 = itemView.findViewById(R.id.list_item_post_title_3);
            date3 = itemView.findViewById(R.id.list_item_post_date_3);
            categoryTitle3 = itemView.findViewById(R.id.list_item_post_category_3);
            image3 = itemView.findViewById(R.id.list_item_post_image_3);
        }
    }

    /**
     * Reuses the parent's lookups, so its layout needs the same view ids or findViewById returns
     * null for the missing ones. onBindViewHolder binds it through the PostViewHolder branch.
     */
    public static class CardPostViewHolder extends TabletPostsAdapter.PostViewHolder {

        public CardPostViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps the inflated root as view; its constructor leaves position and postSlug at their
     * defaults.
     */
    public static class PostViewHolderr extends RecyclerView.ViewHolder {
        public View view;
        public int position;
        public String postSlug;

        public PostViewHolderr(View itemView) {
            super(itemView);
            view = itemView;
        }
    }


    /**
     * Looks up the hint icon; its constructor leaves position and postSlug at their defaults.
     */
    public static class HintViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public int position;
        public String postSlug;

        public HintViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.list_item_swipe_hint_icon);
        }
    }
}
