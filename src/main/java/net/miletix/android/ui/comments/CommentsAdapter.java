/*
 * Shows the activity's comment list, optionally followed by one extra row that holds a view
 * supplied by the caller. The row type depends only on position: when a bottom view is set, the
 * last position is the extra row, and every earlier position indexes comments directly. Comment
 * rows forward reply and vote clicks to an OnCommentInteractionListener.
 */
package net.miletix.android.ui.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.miletix.android.R;
import net.miletix.android.model.Comment;
import net.miletix.android.utils.Utils;

public class CommentsAdapter extends RecyclerView.Adapter {

    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_BOTTOM_VIEW = 2;

    /**
     * setComments replaces this with the caller's own list, so the caller's later edits appear
     * after a notify call.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private OnCommentInteractionListener onCommentInteractionListener;
    /**
     * When non-null, adds one row after the comments; this same View instance is placed into the
     * wrapper row.
     */
    private View bottomView;

    /**
     * Implemented by the screen showing the list; each call receives the comment of the clicked
     * row.
     */
    public interface OnCommentInteractionListener {
        void onReply(Comment comment);
        void upVoteComment(Comment comment);
        void downVoteComment(Comment comment);
    }

    public CommentsAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnCommentInteractionListener(OnCommentInteractionListener onCommentInteractionListener) {
        this.onCommentInteractionListener = onCommentInteractionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_COMMENT) {
            View v = layoutInflater.inflate(R.layout.list_item_comment, parent, false);
            return new CommentViewHolder(v);
        } else {
            // Wraps the bottom view in a FrameLayout. The view is added as is, so it must have no
            // parent at this point, because Android refuses to add a view that already has one.
            FrameLayout bottomViewWrapper = (FrameLayout) layoutInflater.inflate(R.layout.list_item_container, parent, false);
            bottomViewWrapper.addView(bottomView);
            return new BottomViewHolder(bottomViewWrapper);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        // A bottom row only swaps in a bottom view that setBottomView has changed since.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_BOTTOM_VIEW && ((FrameLayout) _holder.itemView).getChildAt(0) != bottomView) {
            ((FrameLayout) _holder.itemView).removeAllViews();
            ((FrameLayout) _holder.itemView).addView(bottomView);
        }
        if (viewType == TYPE_COMMENT) {
            final CommentViewHolder holder = (CommentViewHolder) _holder;

            holder.author.setText(comments.get(position).getName());
            holder.text.setText(comments.get(position).getCommentContent());
            holder.date.setText(Utils.getFormattedDate(comments.get(position).getDate()));
            holder.upVotesTextView.setText(comments.get(position).getUpVotes() + "");
            holder.downVotesTextView.setText(comments.get(position).getDownVotes() + "");

            // Status must be non-null; the marker is shown only when the status equals "pending".
            holder.approvalAwaiting.setVisibility(comments.get(position).getStatus().equals("pending") ? View.VISIBLE : View.GONE);

            // Replies, whose parent is not 0, show the response indicator.
            holder.responseIndicator.setVisibility(comments.get(position).getParent() == 0 ? View.GONE : View.VISIBLE);
            // Each click looks up the comment with getAdapterPosition at click time instead of
            // capturing position, so rows inserted above after binding still resolve to the right
            // comment; a click before the next layout after a change, with no position, is dropped.
            if (onCommentInteractionListener != null) {
                holder.reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        onCommentInteractionListener.onReply(comments.get(holder.getAdapterPosition()));
                    }
                });

                holder.upVotesWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        onCommentInteractionListener.upVoteComment(comments.get(holder.getAdapterPosition()));
                    }
                });

                holder.downVotesWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        onCommentInteractionListener.downVoteComment(comments.get(holder.getAdapterPosition()));
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (bottomView == null) {
            return TYPE_COMMENT;
        }

        // For example, 3 comments with a bottom view give 4 items: positions 0 to 2 are comments
        // and position 3 is the bottom row.
        if (position == (getItemCount()-1)){
            return TYPE_BOTTOM_VIEW;
        }else{
            return TYPE_COMMENT;
        }
    }

    @Override
    public int getItemCount() {
        // The bottom view adds exactly one row; without it, the count equals the number of
        // comments.
        if (bottomView == null) {
            return comments.size();
        } else {
            return comments.size() + 1;
        }
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Triggers a full refresh, because setting this changes both the item count and the type of
     * the last position.
     */
    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
        notifyDataSetChanged();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView author;
        public TextView text;
        public TextView date;
        public View reply;
        public View responseIndicator;
        public View approvalAwaiting;
        public View upVotesWrapper;
        public View downVotesWrapper;
        public TextView upVotesTextView;
        public TextView downVotesTextView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            author = itemView.findViewById(R.id.tv_author);
            text = itemView.findViewById(R.id.tv_text);
            date = itemView.findViewById(R.id.tv_date);
            reply = itemView.findViewById(R.id.tv_reply);
            responseIndicator = itemView.findViewById(R.id.response_indicator);
            approvalAwaiting = itemView.findViewById(R.id.tv_approval_awaiting);
            upVotesWrapper = itemView.findViewById(R.id.up_votes_wrapper);
            downVotesWrapper = itemView.findViewById(R.id.down_votes_wrapper);
            upVotesTextView = itemView.findViewById(R.id.text_view_up_votes);
            downVotesTextView = itemView.findViewById(R.id.text_view_down_votes);
        }
    }

    private static class BottomViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public BottomViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
