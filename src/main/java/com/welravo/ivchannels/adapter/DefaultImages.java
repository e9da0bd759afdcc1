/*
 * The rows of a list of posts (the feed, a profile): a text, picture/audio or video row for each
 * post, under its blogger, and for a repost the sharer and the sharer's comment above it with a
 * follow button for the original blogger; then a footer row that pages older posts ("view more")
 * or tells the list's end. The list is the screen's own, shared by reference. Likes, shares and
 * the blogger's taps go to the ItemActionListener; a tap on a post's content goes to the screen's
 * click listener with the position as the view's tag; comments and likes open their screens.
 */
package com.welravo.ivchannels.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.kirusa.components.LSCView;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.NewAudioWithHorizontalProgress;

import java.util.ArrayList;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class DefaultImages extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * What a row asks of its screen, by the row's position or the blogger's id. A screen implements
     * the taps it takes (a tap it doesn't take does nothing). The quote screen opens through
     * onItemShare (for a result) or onItemShareOpen.
     */
    public interface ItemActionListener {
        default void onProfileClick(long bloggerId) {
        }

        default void onOptionsClick(View view, int position) {
        }

        /** The like was toggled on the row's like view; the screen sends it. */
        default void onLikeClick(int position) {
        }

        default void onFollowClick(long bloggerId, String followStatus) {
        }

        default void onShareClick(int position) {
        }

        default void onItemShare(int position) {
        }

        default void onItemShareOpen(int position) {
        }
    }

    /** Asked for the next page when the footer's "view more" is tapped, in place of loadListener. */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** Paging: onStartLoading asks for older posts, onCompletedLoading asks to look again at the list's end. */
    public interface PagingListener {
        void onStartLoading();

        void onCompletedLoading();
    }

    static final int TYPE_TEXT = 0;
    static final int TYPE_IMAGE_AUDIO = 1;
    static final int TYPE_VIDEO = 2;
    static final int TYPE_FOOTER = 3;

    /** The pictures a post with audio but no picture of its own gets, in turn (ComposeActivity). */
    public static final int[] IMAGES = {R.drawable.img_bg_header, R.drawable.ic_empty_bg_image};

    public PagingListener loadListener;
    /** The row whose audio the screen itself last played (ProfileDetailsActivity's play taps). */
    public int selectedPosition = -1;
    private final ArrayList<BlogsItemData> blogs;
    private final Context context;
    private final View.OnClickListener clickListener;
    /** The list is the user's own (feed or profile): its posts are kept among the saved posts. */
    private final boolean ownList;
    private final ItemActionListener listener;
    private String footerText;
    /** The number of rows when older posts were last asked for. */
    private int loadRequestedAt = -1;
    /** The post whose audio plays in a row, or null. */
    Long playingBlogId;
    private LoadMoreListener loadMoreListener;
    /** Takes the share count's taps (the quote screen) when set; else they go as a share. */
    private ItemActionListener shareCountListener;

    public DefaultImages(ArrayList<BlogsItemData> blogs, Context context, View.OnClickListener clickListener,
                         boolean ownList, ItemActionListener listener) {
        this.blogs = blogs;
        this.context = context;
        this.clickListener = clickListener;
        this.ownList = ownList;
        this.listener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setShareCountListener(ItemActionListener shareCountListener) {
        this.shareCountListener = shareCountListener;
    }

    /** The footer's text: "view more" pages on, anything else tells the end or an error. */
    public void setFooterText(String text) {
        footerText = text;
        if (!blogs.isEmpty()) {
            notifyItemChanged(blogs.size());
        }
    }

    /** Shows the like state and count of the post at the position on the row's like view. */
    public void updateLikeView(int position, LSCView view) {
        if (view == null) {
            notifyItemChanged(position);
            return;
        }
        BlogsItemData blog = blogs.get(position);
        if (blog.isSelfLiked()) {
            view.checkLike(blog.getLikeCnt());
        } else {
            view.uncheckLike(blog.getLikeCnt());
        }
    }

    @Override
    public int getItemCount() {
        return blogs.isEmpty() ? 0 : blogs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= blogs.size()) {
            return TYPE_FOOTER;
        }
        String type = blogs.get(position).getBlogType();
        return "t".equals(type) ? TYPE_TEXT : "v".equals(type) ? TYPE_VIDEO : TYPE_IMAGE_AUDIO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_TEXT ? R.layout.item_text_blog : viewType == TYPE_VIDEO ?
                R.layout.item_video_text_blog : viewType == TYPE_IMAGE_AUDIO ? R.layout.item_image_audio_text_blog :
                R.layout.item_feed_footer;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return viewType == TYPE_FOOTER ? new FooterHolder(view) : new PostHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostHolder) {
            ((PostHolder) holder).bind(blogs.get(position), position);
            return;
        }
        FooterHolder footer = (FooterHolder) holder;
        boolean more = context.getString(R.string.view_more).equals(footerText);
        if (more && loadListener != null && loadRequestedAt != blogs.size()) {
            loadRequestedAt = blogs.size();
            footer.itemView.post(new Runnable() {
                @Override
                public void run() {
                    loadListener.onStartLoading();
                }
            });
        }
        boolean loading = footerText == null || (more && loadRequestedAt == blogs.size());
        footer.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        footer.text.setText(loading ? null : footerText);
    }

    /** A row leaving the screen stops the audio it plays. */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof PostHolder && ((PostHolder) holder).audioView != null) {
            BlogsItemData playing = ((PostHolder) holder).audioView.getModel();
            if (playing != null && playing.getBlogId().equals(playingBlogId)) {
                NewAudioWithHorizontalProgress.stopPlayback();
                playingBlogId = null;
            }
        }
        super.onViewRecycled(holder);
    }

    final class FooterHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ProgressBar progress;

        FooterHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.tv_view_more);
            progress = (ProgressBar) view.findViewById(R.id.pb_loading_view_more);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadListener == null) {
                        return;
                    }
                    if (context.getString(R.string.view_more).equals(footerText)) {
                        loadRequestedAt = blogs.size();
                        progress.setVisibility(View.VISIBLE);
                        text.setText(null);
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        } else {
                            loadListener.onStartLoading();
                        }
                    } else if (loadMoreListener != null) {
                        // a screen that pages on by its own listener (the profile) takes the
                        // other taps as rl_view_more, the row's position as the tag
                        itemView.setTag(getAdapterPosition());
                        clickListener.onClick(itemView);
                    } else {
                        loadListener.onCompletedLoading();
                    }
                }
            });
        }
    }

    final class PostHolder extends RecyclerView.ViewHolder {
        final ImageView sharerPic;
        final TextView sharerLabel;
        final ImageView profilePic;
        final TextView nameText;
        final TextView timeText;
        final View optionsButton;
        final ImageView followButton;
        final TextView sharedComment;
        final LSCView lscView;
        final ImageView textBackground;
        final TextView textBlog;
        final ImageView annotationImage;
        final ImageView audioIcon;
        final TextView annotationText;
        final NewAudioWithHorizontalProgress audioView;
        final JCVideoPlayerStandard videoPlayer;
        final View videoThumbnail;
        final View videoIcon;

        PostHolder(View view) {
            super(view);
            sharerPic = (ImageView) view.findViewById(R.id.civ_sharer_profile_pic);
            sharerLabel = (TextView) view.findViewById(R.id.tv_sharer_display_label);
            profilePic = (ImageView) view.findViewById(R.id.civ_profile_pic);
            nameText = (TextView) view.findViewById(R.id.tv_display_name);
            timeText = (TextView) view.findViewById(R.id.tv_time_location);
            optionsButton = view.findViewById(R.id.ib_user_overflow);
            followButton = (ImageView) view.findViewById(R.id.iv_org_blogger_follow);
            sharedComment = (TextView) view.findViewById(R.id.tv_shared_comment);
            lscView = (LSCView) view.findViewById(R.id.lsc_view);
            textBackground = (ImageView) view.findViewById(R.id.iv_text_background);
            textBlog = (TextView) view.findViewById(R.id.tv_text_blog);
            annotationImage = (ImageView) view.findViewById(R.id.iv_image_annotation);
            audioIcon = (ImageView) view.findViewById(R.id.iv_audio_blog);
            annotationText = (TextView) view.findViewById(R.id.tv_text_annotation);
            audioView = (NewAudioWithHorizontalProgress) view.findViewById(R.id.nawhp_audio);
            videoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.jcvp_video);
            videoThumbnail = view.findViewById(R.id.iv_video_thumbnail);
            videoIcon = view.findViewById(R.id.iv_video_blog);
        }

        void bind(final BlogsItemData blog, int position) {
            bindBlogger(blog);
            bindCounts(lscView, blog);
            lscView.setCallback(new RowCallback(this));
            View content = textBackground != null ? textBackground : annotationImage != null ? annotationImage : null;
            if (textBlog != null) {
                AppUtils.setText(textBlog, blog.getTextBlog());
                AppUtils.loadImage(blog.getImageLocalUrl(), blog.getImageServerUrl(), textBackground,
                        R.drawable.ic_empty_bg_image, R.drawable.ic_empty_bg_image, false);
                content = textBlog;
            }
            if (annotationText != null) {
                annotationText.setVisibility(AppUtils.isBlank(blog.getTextAnnotation()) ? View.GONE : View.VISIBLE);
                AppUtils.setText(annotationText, blog.getTextAnnotation());
            }
            if (annotationImage != null) {
                AppUtils.loadImage(blog.getImageLocalUrl(), blog.getImageServerUrl(), annotationImage,
                        R.drawable.ic_empty_bg_image, R.drawable.ic_empty_bg_image, false);
                bindAudio(blog);
            }
            if (videoPlayer != null) {
                videoThumbnail.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setUp(AppConstants.resolveUrl(blog.getVideoServerUrl()), 0, "");
                AppUtils.loadImage(blog.getImageLocalUrl(), blog.getImageServerThumbUrl(), videoPlayer.thumbImageView,
                        R.drawable.ic_empty_bg_image, R.drawable.ic_empty_bg_image, false);
                content = videoPlayer.thumbImageView; // the cover opens the video window; the start button over it plays in the row
            }
            if (content != null) {
                content.setTag(position);
                content.setOnClickListener(clickListener);
            }
        }

        private void bindBlogger(final BlogsItemData blog) {
            int shared = blog.isShared() ? View.VISIBLE : View.GONE;
            sharerPic.setVisibility(shared);
            sharerLabel.setVisibility(shared);
            sharedComment.setVisibility(blog.isShared() && !AppUtils.isBlank(blog.getSharedComment()) ? View.VISIBLE : View.GONE);
            if (blog.isShared()) {
                AppUtils.loadProfileImage(blog.getSharerPicLocalUri(), blog.getSharerPicServerUri(), (ImageView) sharerPic);
                sharerLabel.setText(context.getString(R.string.feed_reposted, blog.getSharerBloggerName()));
                AppUtils.setText(sharedComment, blog.getSharedComment());
                View.OnClickListener sharerClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onProfileClick(blog.getSharerBloggerId());
                    }
                };
                sharerPic.setOnClickListener(sharerClick);
                sharerLabel.setOnClickListener(sharerClick);
            }
            AppUtils.loadProfileImage(blog.getPicLocalUrl(), blog.getPicServerUrl(), profilePic);
            nameText.setText(blog.getBloggerName());
            timeText.setText(AppUtils.formatBlogDate(blog.getBlogDate()));
            View.OnClickListener bloggerClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onProfileClick(blog.getBloggerId());
                }
            };
            profilePic.setOnClickListener(bloggerClick);
            nameText.setOnClickListener(bloggerClick);

            // The original blogger of a repost can be followed from the row unless already followed
            final String status = blog.getOrigBloggerFollowStatus();
            boolean canFollow = blog.isShared() && !blog.getBloggerId().equals(AppConstants.getUserId())
                    && ("F".equals(status) || "BU".equals(status) || "P".equals(status));
            followButton.setVisibility(canFollow ? View.VISIBLE : View.GONE);
            followButton.setImageResource("P".equals(status) ? R.drawable.ic_pending_profile : R.drawable.ic_follow_white);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFollowClick(blog.getBloggerId(), status);
                }
            });
            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionsClick(v, getAdapterPosition());
                }
            });
        }

        /** A post with audio plays it in the row; it is fetched from the server on the first play. */
        private void bindAudio(final BlogsItemData blog) {
            boolean hasAudio = !AppUtils.isBlank(blog.getAudioServerUrl());
            audioIcon.setVisibility(View.GONE);
            audioView.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
            if (!hasAudio) {
                return;
            }
            audioView.setModel(blog);
            audioView.setPreparedListener(new NewAudioWithHorizontalProgress.PlaybackListener() {
                @Override
                public void onPrepared() {
                    audioView.showPlayIcon();
                }

                @Override
                public void onStarted() {
                    playingBlogId = blog.getBlogId();
                }

                @Override
                public void onReset() {
                    playingBlogId = null;
                    audioView.reloadModel();
                }
            });
            audioView.playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlogsItemData playing = audioView.getCurrentModel();
                    if (NewAudioWithHorizontalProgress.isPlaying() && playing != null
                            && playing.getBlogId().equals(blog.getBlogId())) {
                        audioView.pausePlayback();
                    } else {
                        audioView.resume();
                    }
                }
            });
        }
    }

    private static void bindCounts(LSCView view, BlogsItemData blog) {
        if (blog.isSelfLiked()) {
            view.checkLike(blog.getLikeCnt());
        } else {
            view.uncheckLike(blog.getLikeCnt());
        }
        if (blog.isSelfShared()) {
            view.checkShare(blog.getShareCnt());
        } else {
            view.uncheckShare(blog.getShareCnt());
        }
        if (blog.isSelfCommented()) {
            view.checkComment(blog.getCommentCnt());
        } else {
            view.uncheckComment(blog.getCommentCnt());
        }
    }

    /** The like, share and comment bar of a row. */
    final class RowCallback implements LSCView.Callback {
        private final PostHolder holder;

        RowCallback(PostHolder holder) {
            this.holder = holder;
        }

        private BlogsItemData blog() {
            return blogs.get(holder.getAdapterPosition());
        }

        @Override
        public void onLikeClick() {
            holder.lscView.toggleLike();
            listener.onLikeClick(holder.getAdapterPosition());
        }

        @Override
        public void onShareClick() {
            listener.onShareClick(holder.getAdapterPosition());
        }

        @Override
        public void onCommentClick() {
            AppUtils.openComments(context, blog(), ownList);
        }

        @Override
        public void onLikeCountClick() {
            AppUtils.openLikes(context, blog());
        }

        @Override
        public void onShareCountClick() {
            if (shareCountListener != null) {
                shareCountListener.onItemShare(holder.getAdapterPosition());
            } else {
                listener.onShareClick(holder.getAdapterPosition());
            }
        }

        @Override
        public void onCommentCountClick() {
            AppUtils.openCommentList(context, blog(), ownList);
        }
    }
}
