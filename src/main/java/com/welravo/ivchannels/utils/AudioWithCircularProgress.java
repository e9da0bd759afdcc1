/*
 * A circular play-progress widget for one comment's audio, driven by the shared AudioPlayer
 * singleton. setLscComment supplies the comment, its paths and its duration. setTotalPlayDuration
 * sets the value that percentages are computed against. While audio plays, a self-reposting
 * Runnable updates the ring, the elapsed-time text and the comment's stored play position; once
 * playback is no longer running or has reached the total, it calls stopPlayback. The Handler, the
 * active task and currentComment are static, so every instance of this view shares them.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.welravo.components.CircularProgressBar;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.LSCModel;

public class AudioWithCircularProgress extends LinearLayout {

    /**
     * Static, so it is shared by every instance; stopPlayback sets it back to null.
     */
    public static LSCModel currentComment;
    Context context;
    public AppCompatImageView playPauseButton;
    View rootView;
    /**
     * Compared with totalDuration to get the ring percentage, so the two must be in the same
     * units.
     */
    int playedDurationInSeconds = 0;
    LSCModel comment = null;
    int totalDuration;
    private CircularPreparedListener preparedListener;
    private String audioPath;
    private int commentDurationMillis;
    private CircularProgressBar circularProgressBar;
    private ProgressBar loadingProgressBar;
    private TextView playedDurationText;
    /**
     * Both width and height read the same dimension, so the ring and its icons are square.
     */
    private float viewWidth = getResources().getDimension(R.dimen.circular_progress_width);
    private float viewHeight = getResources().getDimension(R.dimen.circular_progress_width);
    /**
     * Each pass sets the ring from played/total and then either posts itself again (while playing
     * and short of the total) or stops playback.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: 30 played of 120 total gives 30*100/120 = 25 percent. A total of 0
                // throws ArithmeticException, which is ignored, so the ring keeps its old value.
                circularProgressBar.setProgress(playedDurationInSeconds * 100 / totalDuration);
            } catch (ArithmeticException e) {
            }

            if (playedDurationInSeconds < totalDuration && isPlaying()) {
                playedDurationText.setText(AppUtils.formatDuration(playedDurationInSeconds));
                // The comment must already be set through setLscComment, because it is
                // dereferenced on every tick.
                comment.setCommentPlayDuration(playedDurationInSeconds);

                if (handler == null) {
                    handler = new Handler();
                }
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(R.drawable.ic_pause_white_24px);
                }
                // Posted with no delay, so the next pass runs as soon as the looper reaches it.
                handler.post(progressUpdater);
                if (activeProgressTask == null) {
                    activeProgressTask = progressUpdater;
                }
                // The position is read after reposting, so the next pass uses the fresh value.
                playedDurationInSeconds = AudioPlayer.getInstance().getCurrentPosition();
            } else {
                stopPlayback();
            }
        }
    };
    private String commentUri;
    private Long bloggerActivityId;
    private Long bloggerId;
    private Long blogId;

    /**
     * Static: one Handler and one active task are shared by every instance, and
     * clearProgressHandler nulls both for all of them.
     */
    private static Handler handler;
    private static Runnable activeProgressTask;
    private static boolean isEnabled = true;

    public AudioWithCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = inflate(context, R.layout.audio_circular_progress_layout, this);

        circularProgressBar = (CircularProgressBar) rootView.findViewById(R.id.circularprogress_media);
        playPauseButton = (AppCompatImageView) rootView.findViewById(R.id.iv_play_pause);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        playedDurationText = (TextView) rootView.findViewById(R.id.tv_played_duration);

        adaptWidth(viewWidth, viewHeight);
        adaptIconSize((int) viewWidth, (int) viewHeight);

        playPauseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
        AppUtils.tintDrawable(getContext(), loadingProgressBar.getIndeterminateDrawable());
    }

    /**
     * Icons are one fifth of the view when width plus height exceeds 200, otherwise one quarter.
     * Example: 120 by 120 sums to 240, giving 24-pixel icons and a text size of 24/3 = 8.
     */
    private void adaptIconSize(int width, int height) {
        int iconWidth;
        int iconHeight;
        if ((viewWidth + viewHeight) > 200) {
            iconWidth = width / 5;
            iconHeight = height / 5;
        } else {
            iconWidth = width / 4;
            iconHeight = height / 4;
        }
        ViewGroup.LayoutParams playPauseLayoutParams = playPauseButton.getLayoutParams();
        playPauseLayoutParams.width = iconWidth;
        playPauseLayoutParams.height = iconHeight;
        playPauseButton.setLayoutParams(playPauseLayoutParams);

        ViewGroup.LayoutParams pbarLayoutParams = loadingProgressBar.getLayoutParams();
        pbarLayoutParams.width = iconWidth;
        pbarLayoutParams.height = iconHeight;
        loadingProgressBar.setLayoutParams(pbarLayoutParams);
        try {
            playedDurationText.setTextSize(iconWidth / 3);
        } catch (Exception e) {
            playedDurationText.setTextSize(8);
        }
    }

    public static boolean isPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }

    /**
     * The stroke is one twenty-fifth of the width, and the background ring is 2 wider. Example:
     * 100 gives a stroke of 4 and a background of 6.
     */
    private void adaptWidth(float width, float height) {
        this.viewWidth = width;
        this.viewHeight = height;

        ViewGroup.LayoutParams layoutParams = circularProgressBar.getLayoutParams();
        layoutParams.width = (int) this.viewWidth;
        layoutParams.height = (int) this.viewHeight;
        circularProgressBar.setLayoutParams(layoutParams);

        try {
            float progressWidth = this.viewWidth / 25;
            circularProgressBar.setProgressBarWidth(progressWidth);
            circularProgressBar.setBackgroundProgressBarWidth(progressWidth + 2f);
        } catch (Exception e) {
            circularProgressBar.setProgressBarWidth(2f);
            circularProgressBar.setBackgroundProgressBarWidth(4f);
        }
    }

    /**
     * Removes only this instance's updater from the shared handler, then drops the handler so the
     * next tick creates a new one.
     */
    private void clearProgressHandler() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);
        }
        activeProgressTask = null;
        handler = null;
    }

    /**
     * Pauses rather than stops the shared player, clears the played position and shows the total
     * duration again; it always returns 0.
     */
    public int stopPlayback() {
        setKeepScreenOn(false);
        clearProgressHandler();
        AudioPlayer.getInstance().pause();
        this.playedDurationInSeconds = 0;
        currentComment = null;
        playedDurationText.setText(AppUtils.formatDuration(totalDuration));

        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);

        try {
            // With the played value just set to 0 this yields 0 percent; a total of 0 throws, and
            // the exception is only printed.
            int percentage = playedDurationInSeconds * 100 / totalDuration;
            circularProgressBar.setProgress(percentage);
        } catch (ArithmeticException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int getPlayedDurationInSeconds() {
        return playedDurationInSeconds;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * Stores the comment's remote URI, local path and ids. The duration is multiplied by 1000, so
     * 45 becomes 45000.
     */
    public void setLscComment(LSCModel comment) {
        this.comment = comment;
        this.commentUri = comment.getBlogCommentVbcUri();
        this.audioPath = comment.getBlogCommentVbcLocalUri();
        this.commentDurationMillis = comment.getCommentsDuration() * 1000;

        this.bloggerActivityId = comment.getBloggerActivityId();
        this.bloggerId = comment.getBloggerId();
        this.blogId = comment.getBlogId();
    }

    /**
     * Shows the comment duration only when the local file exists, or when the remote URI and all
     * three ids are present.
     */
    public void setPreparedListener(CircularPreparedListener preparedListener) {
        this.preparedListener = preparedListener;

        if (AppUtils.fileExists(audioPath) || (!TextUtils.isEmpty(commentUri) &&
                bloggerActivityId != null && bloggerId != null &&
                blogId != null)) {
            playedDurationText.setText(AppUtils.formatDuration(commentDurationMillis));
        }

    }

    /**
     * Recomputes the ring from the current played value against the new total, shows the total,
     * and cancels any running updates.
     */
    public void setTotalPlayDuration(int totalDuration) {
        this.totalDuration = totalDuration;
        playedDurationText.setText(AppUtils.formatDuration(totalDuration));
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);
        try {
            int percentage = playedDurationInSeconds * 100 / totalDuration;
            circularProgressBar.setProgress(percentage);
        } catch (ArithmeticException e) {
        }
        clearProgressHandler();
        invalidate();
    }

    public interface CircularPreparedListener {

    }
}
