/*
 * The rows of LikeListActivity, who liked a post: each liker as DiscoverUserAdapter shows a blogger
 * (picture, name, follower count, follow button), then a footer row ("view more", the list's end,
 * or an error). When the footer comes into view reading "view more" after new rows arrived, the
 * adapter asks its load-more listener for the next page.
 */
package com.welravo.ivchannels.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welravo.ivchannels.pojo.LSCModel;

import java.util.ArrayList;

public class LikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public OnLoadMoreListener loadMoreListener;
    private final ArrayList<LSCModel> likes;
    private final View.OnClickListener clickListener;
    private String footerText;
    /** The number of rows when the next page was last asked for. */
    private int loadRequestedAt = -1;

    public LikesAdapter(Context context, ArrayList<LSCModel> likes, View.OnClickListener clickListener) {
        this.likes = likes;
        this.clickListener = clickListener;
    }

    public void showFooter(String text) {
        footerText = text;
        if (!likes.isEmpty()) {
            notifyItemChanged(likes.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < likes.size() ? DiscoverUserAdapter.TYPE_BLOGGER : DiscoverUserAdapter.TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return DiscoverUserAdapter.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < likes.size()) {
            LSCModel like = likes.get(position);
            DiscoverUserAdapter.bindBlogger(holder.itemView, position, like.getBloggerId(), like.getBloggerDisplayName(),
                    like.getProfile_picture_thumbnail_URI(), like.getFollowerCount(), like.getFollowStatus(), clickListener,
                    false);
        } else {
            DiscoverUserAdapter.bindFooter(holder.itemView, position, footerText, clickListener);
            if (loadMoreListener != null && loadRequestedAt != likes.size()
                    && DiscoverUserAdapter.isViewMore(holder.itemView, footerText)) {
                loadRequestedAt = likes.size();
                holder.itemView.post(loadMoreListener::onLoadMore);
            }
        }
    }

    @Override
    public int getItemCount() {
        return likes.isEmpty() ? 0 : likes.size() + 1;
    }
}
