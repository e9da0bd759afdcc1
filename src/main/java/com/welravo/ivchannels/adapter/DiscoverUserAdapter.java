/*
 * The rows of the blogger lists (follow suggestions, discover, search): each blogger with a
 * picture, name, follower count and a follow button that shows the follow status, then a footer row
 * ("view more", the list's end, or an error). The row, picture, name, follow button and footer carry
 * their position as their tag and hand their clicks to the screen. When the footer comes into view
 * reading "view more" after new rows arrived, the adapter asks its load-more listener for the next
 * page.
 */
package com.welravo.ivchannels.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.DiscoverUser;
import com.welravo.ivchannels.utils.AppUtils;

import java.util.ArrayList;

public class DiscoverUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface LoadMoreListener extends OnLoadMoreListener {
    }

    static final int TYPE_BLOGGER = 0;
    static final int TYPE_FOOTER = 1;

    public LoadMoreListener loadMoreListener;
    public OnLoadMoreListener onLoadMoreListener;
    private final ArrayList<DiscoverUser> users;
    private final View.OnClickListener clickListener;
    private String footerText;
    /** The number of rows when the next page was last asked for. */
    private int loadRequestedAt = -1;

    public DiscoverUserAdapter(Context context, ArrayList<DiscoverUser> users, View.OnClickListener clickListener) {
        this.users = users;
        this.clickListener = clickListener;
    }

    public void setFooterText(String text) {
        footerText = text;
        if (!users.isEmpty()) {
            notifyItemChanged(users.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < users.size() ? TYPE_BLOGGER : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < users.size()) {
            DiscoverUser user = users.get(position);
            bindBlogger(holder.itemView, position, user.getBloggerId(), user.getUserName(), user.getPicServerThumbUri(),
                    user.getFollowerCount(), user.getFollowStatus(), clickListener, true);
        } else {
            bindFooter(holder.itemView, position, footerText, clickListener);
            OnLoadMoreListener listener = loadMoreListener != null ? loadMoreListener : onLoadMoreListener;
            if (listener != null && loadRequestedAt != users.size() && isViewMore(holder.itemView, footerText)) {
                loadRequestedAt = users.size();
                holder.itemView.post(listener::onLoadMore);
            }
        }
    }

    @Override
    public int getItemCount() {
        return users.isEmpty() ? 0 : users.size() + 1;
    }

    static RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(viewType == TYPE_BLOGGER
                ? R.layout.item_discover_user : R.layout.item_discover_view_more, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    /**
     * Shows a blogger in a row. The follow button shows follow ("F"), pending ("P") or following
     * (any other status), and is hidden on the user's own row; wholeRow hands clicks on the row to
     * the listener too.
     */
    static void bindBlogger(View row, int position, long bloggerId, String name, String picUrl, int followerCount,
                            String followStatus, View.OnClickListener listener, boolean wholeRow) {
        ImageView picture = row.findViewById(R.id.civ_profile_pic);
        TextView nameText = row.findViewById(R.id.tv_username);
        ImageView follow = row.findViewById(R.id.iv_follow);
        nameText.setText(name);
        ((TextView) row.findViewById(R.id.tv_followers_cnt)).setText(AppUtils.formatCount(followerCount) + " "
                + row.getContext().getString(R.string.followers));
        AppUtils.loadImage(null, picUrl, picture, R.drawable.default_profile_pic, R.drawable.default_profile_pic);
        follow.setImageResource("F".equals(followStatus) ? R.drawable.ic_follow_white
                : "P".equals(followStatus) ? R.drawable.ic_pending_profile : R.drawable.ic_following);
        follow.setContentDescription(row.getContext().getString("F".equals(followStatus) ? R.string.follow
                : R.string.unfollow));
        follow.setVisibility(bloggerId == AppConstants.getUserId() ? View.GONE : View.VISIBLE);
        for (View view : wholeRow ? new View[]{row, picture, nameText, follow} : new View[]{picture, nameText, follow}) {
            view.setTag(position);
            view.setOnClickListener(listener);
        }
    }

    /** Whether the footer reads "view more": the list goes on. */
    static boolean isViewMore(View row, String footerText) {
        return row.getContext().getString(R.string.view_more).equals(footerText);
    }

    /** Shows the footer's text; a tap on it goes to the listener. */
    static void bindFooter(View row, int position, String text, View.OnClickListener listener) {
        row.setTag(position);
        row.setOnClickListener(listener);
        ((TextView) row.findViewById(R.id.tv_view_more)).setText(text);
        row.findViewById(R.id.pb_loading_view_more).setVisibility(View.GONE);
    }
}
