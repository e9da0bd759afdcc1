/*
 * Holds the caller's list and reads it afresh on every count and bind, so changes to it show once
 * the screen notifies the adapter. The footer is one extra row after the last user and exists only
 * while that list has at least one user. onCreateViewHolder inflates a UserHolder or FooterHolder
 * by view type, and onBindViewHolder then tells them apart by holder class. The screen steers it
 * through the public loadMoreListener, searchMode and searchQuery fields and through
 * setFooterText.
 */
package com.welravo.ivchannels.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.DiscoverUser;
import com.welravo.ivchannels.utils.AppUtils;

import java.util.List;
import java.util.Locale;

/**
 * The bloggers one can tag, each with its tag toggle, and a footer row ("view more", or why there
 * is no more). Every row's views carry their position as tag and go to the screen's click
 * listener. Showing the footer after new rows asks the load-more listener for the next page; in
 * search mode the names show the query in bold and nothing more is loaded.
 */
public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * The row type is used for every position before users.size(), and the footer type is used
     * only at that position.
     */
    private static final int ROW = 0, FOOTER = 1;

    private final Context context;
    private final List<DiscoverUser> users;
    private final View.OnClickListener clickListener;
    public LoadMoreListener loadMoreListener;
    public boolean searchMode;
    public String searchQuery;
    private String footerText;
    /** How many rows there were when the next page was last asked for. */
    private int loadedAt;

    public TagAdapter(Context context, List<DiscoverUser> users, View.OnClickListener clickListener) {
        this.context = context;
        this.users = users;
        this.clickListener = clickListener;
    }

    public void setFooterText(String text) {
        footerText = text;
        // The footer sits at index users.size(), so only that row is rebound with the new text.
        notifyItemChanged(users.size());
    }

    @Override
    public int getItemCount() {
        return users.isEmpty() ? 0 : users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == users.size() ? FOOTER : ROW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        return viewType == FOOTER
                ? new FooterHolder(inflater.inflate(R.layout.item_tag_view_more, parent, false))
                : new UserHolder(inflater.inflate(R.layout.item_tag_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            FooterHolder footer = (FooterHolder) holder;
            footer.text.setText(footerText);
            footer.progress.setVisibility(View.GONE);
            listen(position, footer.itemView);
            // loadedAt starts at 0, so with 20 users the first footer bind asks for a page and
            // sets it to 20. Rebinding at 20 asks nothing. Once 40 users are there, 40 > 20 asks
            // again. The call runs straight away, inside the bind. Search mode neither asks nor
            // moves loadedAt.
            if (loadMoreListener != null && !searchMode && users.size() > loadedAt) {
                loadedAt = users.size();
                loadMoreListener.onLoadMore();
            }
            return;
        }
        UserHolder row = (UserHolder) holder;
        DiscoverUser user = users.get(position);
        row.name.setText(highlight(user.getUserName()));
        // The highlighted tag icon marks a user already tagged; it is set on each bind so a
        // recycled row never keeps the old state.
        row.tag.setImageResource(user.isTag() ? R.drawable.ic_tag_single_hvr : R.drawable.ic_tag_single);
        AppUtils.loadProfilePic(user.getPicServerThumbUri(), row.picture);
        listen(position, row.itemView, row.picture, row.name, row.tag);
    }

    /**
     * Gives each view the same position tag and listener, so the screen handles a click on the
     * picture, name, toggle or whole row by position.
     */
    private void listen(int position, View... views) {
        for (View view : views) {
            view.setTag(position);
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * The match ignores case and bolds only its first occurrence. With name "Joanna" and query
     * "an", indexOf gives 2, so characters 2 to 4 are bold. A null name is shown as empty text.
     */
    private CharSequence highlight(String name) {
        String text = name == null ? "" : name;
        int at = searchMode && searchQuery != null && !searchQuery.isEmpty()
                ? text.toLowerCase(Locale.getDefault()).indexOf(searchQuery.toLowerCase(Locale.getDefault())) : -1;
        if (at < 0) {
            return text;
        }
        SpannableString spanned = new SpannableString(text);
        spanned.setSpan(new StyleSpan(Typeface.BOLD), at, at + searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    /**
     * Looks up the row's views once, when the row is created, so that binds do not search the view
     * tree again.
     */
    static final class UserHolder extends RecyclerView.ViewHolder {
        final ImageView picture, tag;
        final TextView name;

        UserHolder(View row) {
            super(row);
            picture = (ImageView) row.findViewById(R.id.civ_profile_pic);
            name = (TextView) row.findViewById(R.id.tv_username);
            tag = (ImageView) row.findViewById(R.id.iv_tag);
        }
    }

    static final class FooterHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final View progress;

        FooterHolder(View row) {
            super(row);
            text = (TextView) row.findViewById(R.id.tv_view_more);
            // The progress view is hidden on every bind, so the footer shows only its text.
            progress = row.findViewById(R.id.pb_loading_view_more);
        }
    }
}
