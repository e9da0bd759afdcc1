/*
 * The rows of PushNotificationActivity: each followed blogger with a push switch (listType 2,
 * followings), then a footer row ("view more", end of list, or an error). The switch and the
 * footer carry their position as their tag and hand their clicks to the screen. When the footer
 * comes into view after new rows arrived, the adapter asks its LoadMoreListener for the next page.
 */
package com.welravo.ivchannels.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.DiscoverUser;

import java.util.ArrayList;

public class PushNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_USER = 0;
    private static final int TYPE_FOOTER = 1;

    public LoadMoreListener loadMoreListener;
    private final ArrayList<DiscoverUser> users;
    private final View.OnClickListener clickListener;
    private final int listType;
    private String footerMessage;
    /** The number of rows when the next page was last asked for. */
    private int loadRequestedAt = -1;

    public PushNotificationAdapter(ArrayList<DiscoverUser> users, View.OnClickListener clickListener, int listType) {
        this.users = users;
        this.clickListener = clickListener;
        this.listType = listType;
    }

    public void setFooterMessage(String message) {
        footerMessage = message;
        if (!users.isEmpty()) {
            notifyItemChanged(users.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < users.size() ? TYPE_USER : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row = inflater.inflate(viewType == TYPE_USER ? R.layout.item_push_topic : R.layout.item_push_view_more,
                parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        if (position < users.size()) {
            DiscoverUser user = users.get(position);
            ((TextView) row.findViewById(R.id.tv_topic_name)).setText(user.getUserName());
            SwitchCompat pushSwitch = row.findViewById(R.id.sw_topics);
            // only a followed blogger's posts are pushed
            pushSwitch.setVisibility(listType == 2 ? View.VISIBLE : View.GONE);
            pushSwitch.setChecked(user.isPushNotificationEnabled());
            pushSwitch.setTag(position);
            pushSwitch.setOnClickListener(clickListener);
            return;
        }
        row.setTag(position);
        row.setOnClickListener(clickListener);
        ((TextView) row.findViewById(R.id.tv_view_more)).setText(footerMessage);
        ((ProgressBar) row.findViewById(R.id.pb_loading_view_more)).setVisibility(View.GONE);
        if (loadMoreListener != null && loadRequestedAt != users.size()) {
            loadRequestedAt = users.size();
            row.post(new Runnable() {
                @Override
                public void run() {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return users.isEmpty() ? 0 : users.size() + 1;
    }
}
