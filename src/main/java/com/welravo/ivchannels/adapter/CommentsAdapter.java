/*
 * The rows of CommentsActivity, the comments on a post, oldest first: the author's name, then the
 * text or, for an audio comment ("a"), its player. The player's play/pause control carries its
 * row's position as its tag and goes to the screen's click listener; a tap on a row goes to
 * itemClickListener with the row's position.
 */
package com.welravo.ivchannels.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.LSCModel;
import com.welravo.ivchannels.utils.LSCAudioWithHorizontalProgress;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Read at tap time, so it may be set after rows are bound; while it is null, row taps are
     * ignored.
     */
    public OnItemClickListener itemClickListener;
    /**
     * Holds the caller's list itself; later changes appear once the caller notifies the adapter.
     */
    private final List<LSCModel> comments;
    private final View.OnClickListener clickListener;

    public CommentsAdapter(List<LSCModel> comments, View.OnClickListener clickListener) {
        this.comments = comments;
        this.clickListener = clickListener;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommentHolder holder, int position) {
        LSCModel comment = comments.get(position);
        // Case is ignored, so "A" is audio too; any other type, or null, shows as text.
        boolean audio = "a".equalsIgnoreCase(comment.getCommentsType());
        holder.author.setText(comment.getBloggerDisplayName());
        // Both views are set on every bind because holders are reused: a row that showed audio
        // must hide its player when it now shows text.
        holder.text.setVisibility(audio ? View.GONE : View.VISIBLE);
        holder.audio.setVisibility(audio ? View.VISIBLE : View.GONE);
        if (audio) {
            holder.audio.setModel(comment);
            holder.audio.setPlayedDuration(comment.getPlayedDuration());
            // The tag tells the shared click listener which row's button was pressed. It is the
            // position at bind time and can be stale after inserts or removals until the row is
            // rebound.
            holder.audio.playPauseButton.setTag(position);
            holder.audio.playPauseButton.setOnClickListener(clickListener);
        } else {
            // A text row leaves the hidden player with whatever an earlier bind gave it.
            holder.text.setText(comment.getComments());
        }
        // Each bind replaces the row's previous click listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so it follows moves; NO_POSITION, for a row
                // being removed or not yet laid out, is skipped.
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Finds the three views once per inflated row, so binding doesn't search the layout again.
     */
    static final class CommentHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView text;
        final LSCAudioWithHorizontalProgress audio;

        CommentHolder(View view) {
            super(view);
            author = (TextView) view.findViewById(R.id.tv_comment_author);
            text = (TextView) view.findViewById(R.id.tv_comment_text);
            audio = (LSCAudioWithHorizontalProgress) view.findViewById(R.id.awcp_audio);
        }
    }
}
