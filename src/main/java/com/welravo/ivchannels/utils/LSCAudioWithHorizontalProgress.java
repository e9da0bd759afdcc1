/*
 * Shows a play/pause control, a seek bar and elapsed/total time labels for one comment's voice
 * clip. A model setter loads the remote URI, local path and ids. playOrDownload then either plays
 * the local file through the shared AudioPlayer singleton or runs AudioDownloadTask, which saves,
 * converts and calls playOrDownload again. While audio plays, progressTask reposts itself every 50
 * ms on a static Handler, moving the seek bar and writing the position into the model. AudioPlayer
 * callbacks and SeekListener pause, resume or reset the view. The static handler,
 * progressRunnable, currentModel and autoDownloadPlay are shared by every instance, so the static
 * stop methods end whichever view is driving progress.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.network.MyApplication;
import com.welravo.ivchannels.pojo.LSCModel;
import com.welravo.lib.ui.MessageUtils;
import com.welravo.opus.codec.OpusConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LSCAudioWithHorizontalProgress extends LinearLayout {

    /**
     * Loaded once in the static block from the application context and shared by every instance,
     * so all widgets show the same play and pause drawables.
     */
    private static final Drawable playIcon, pauseIcon;
    /**
     * Shared by every instance: whichever view calls startProgressUpdates posts onto this handler,
     * and the static stop methods null it to end the loop.
     */
    private static Handler handler;
    /**
     * Holds the progressTask first posted after the handler was created, so static methods, which
     * cannot reach an instance field, can remove it from the handler.
     */
    private static Runnable progressRunnable;
    /**
     * Model of the view whose playback last started; set in onStart, cleared in onPause, and read
     * by isCurrentBlog and getCurrentModel.
     */
    public static LSCModel currentModel;
    Context context;
    /**
     * In milliseconds; first the model's seconds times 1000 from bindModel or setModel, then
     * replaced by the player's measured duration in startPlayback.
     */
    int totalDuration;
    private View rootView;
    private SeekBar seekBar;
    public AppCompatImageView playPauseButton;
    private TextView playedDurationView, totalDurationView;
    private PreparedListener preparedListener;
    private String vbcUri;
    private Long bloggerActivityId, bloggerId, blogId;
    private ProgressBar loadingBar;
    /**
     * Filled only by setLscComment and displayed only by setPreparedListener.
     */
    private int commentsDurationMs;
    private LinearLayout seekRoot;
    /**
     * When false, a finished download does not start playback; playOrDownload sets it true and
     * each static stop method sets it false, so stopping during a download suppresses autoplay.
     */
    static boolean autoDownloadPlay = true;

    // Duration is stored in milliseconds.
    int playedDuration = 0;
    /**
     * Local path of the playable clip; whether this file exists decides the play, seek and
     * download branches.
     */
    String audioPath;

    /**
     * One tick of the progress loop. It posts the next tick before reading the player's position;
     * both run on the handler's thread, so the next tick sees that position. Once playback stops
     * or playedDuration reaches totalDuration, resetProgress(true) ends the loop and nothing is
     * reposted.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public final void run() {
            // Max is set every tick because totalDuration changes between bindModel and
            // startPlayback.
            seekBar.setMax(totalDuration);
            seekBar.setProgress(playedDuration);

            if (playedDuration < totalDuration && isAudioPlaying()) {
                updatePlayedDurationText();

                // Keeping the position in the model is what lets isCurrentBlog see progress above
                // zero.
                if (model != null) {
                    model.setCommentPlayDuration(playedDuration);
                }

                startProgressUpdates();
                playedDuration = AudioPlayer.getInstance().getCurrentPosition();
            } else {
                resetProgress(true);
            }
        }
    };

    static {
        playIcon = AppUtils.getDrawable(MyApplication.getAppContext(), R.drawable.ic_play_circle_white_24dp);
        pauseIcon = AppUtils.getDrawable(MyApplication.getAppContext(), R.drawable.ic_pause_circle_white_24dp);
    }

    public LSCAudioWithHorizontalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        rootView = inflate(context, R.layout.lsc_audio_progress_horizontal_layout, this);
        seekRoot = (LinearLayout) rootView.findViewById(R.id.ll_seek_root);
        seekBar = (SeekBar) rootView.findViewById(R.id.comment_sb_audio);

        // Tint the seek bar layers and hide the thumb until playback starts
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable progress = progressDrawable.findDrawableByLayerId(android.R.id.progress);
        Drawable secondaryProgress = progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable background = progressDrawable.findDrawableByLayerId(android.R.id.background);
        Drawable thumb = seekBar.getThumb();
        progress.setColorFilter(ContextCompat.getColor(this.context, R.color.colorAccent), mode);
        secondaryProgress.setColorFilter(ContextCompat.getColor(this.context, R.color.mediumGray), mode);
        background.setColorFilter(ContextCompat.getColor(this.context, R.color.mediumGray), mode);
        thumb.setColorFilter(ContextCompat.getColor(this.context, R.color.colorAccent), mode);
        progressDrawable.setDrawableByLayerId(android.R.id.progress, progress);
        progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgress);
        progressDrawable.setDrawableByLayerId(android.R.id.background, background);
        // mutate gives this seek bar its own thumb state, so hiding it here does not change other
        // seek bars sharing the drawable.
        seekBar.getThumb().mutate().setAlpha(0);

        playPauseButton = (AppCompatImageView) rootView.findViewById(R.id.iv_play_pause);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        playedDurationView = (TextView) rootView.findViewById(R.id.tv_played_duration);
        totalDurationView = (TextView) rootView.findViewById(R.id.tv_total_duration);

        int gray = ContextCompat.getColor(getContext(), R.color.gray);
        int colorPrimary = ContextCompat.getColor(getContext(), R.color.colorAccent);

        playedDurationView.setTextColor(gray);
        totalDurationView.setTextColor(gray);
        playPauseButton.setColorFilter(colorPrimary);

        seekBar.setOnSeekBarChangeListener(new SeekListener());
        // Returning false leaves the event to the seek bar itself, so SeekListener still receives
        // the drag.
        seekBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Show the thumb while the seek bar is touched
                seekBar.getThumb().mutate().setAlpha(255);
                return false;
            }
        });
        AppUtils.tintDrawable(getContext(), loadingBar.getIndeterminateDrawable());
    }

    public static boolean isAudioPlaying() {
        if (AudioPlayer.isPlaying()) {
            return true;
        }

        return false;
    }

    /**
     * Since onPause clears currentModel, true means the started view's model has this blog id and
     * a position above zero.
     */
    public static boolean isCurrentBlog(long blogId) {

        if (currentModel != null && currentModel.getBlogId() == blogId
                && currentModel.getCommentPlayDuration() > 0) {
            return true;
        }

        return false;
    }

    public LSCModel getCurrentModel() {
        return currentModel;
    }

    /**
     * Stops the shared player and ends the progress loop without touching any view;
     * progressRunnable stays set. The same steps as stopAllPlayers.
     */
    public static void stopPlayer() {
        if (AudioPlayer.isPlaying()) {
            AudioPlayer.getInstance().stop();
        }

        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }

        handler = null;
        autoDownloadPlay = false;
    }

    /**
     * Same steps as stopPlayer, except the player is paused rather than stopped.
     */
    public static void pauseCurrentPlayer() {
        if (AudioPlayer.isPlaying()) {
            AudioPlayer.getInstance().pause();
        }

        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }

        handler = null;
        autoDownloadPlay = false;
    }

    public static void stopAllPlayers() {
        if (AudioPlayer.isPlaying()) {
            AudioPlayer.getInstance().stop();
        }

        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }

        handler = null;
        autoDownloadPlay = false;
    }

    private void showPauseIcon() {
        if (playPauseButton != null) {
            playPauseButton.setImageDrawable(pauseIcon);
        }
    }

    final void showPlayButton() {
        if (loadingBar != null && playPauseButton != null) {
            loadingBar.setVisibility(GONE);
            playPauseButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Used after a failed or cancelled download: brings the button back and deletes whatever file
     * is at audioPath.
     */
    final void resetLoadingState() {
        showPlayButton();
        AppUtils.deleteFile(audioPath);
    }

    /**
     * Returns the view to idle: position 0 in the view and model, play icon, hidden thumb and
     * elapsed label, and total taken from the model's seconds, e.g. 12 becomes 12000 ms. It does
     * not store the model in this.model.
     */
    public final void bindModel(LSCModel model) {
        if (model == null) {
            return;
        }

        removeProgressCallbacks();
        playedDuration = 0;
        // Clearing the model's position makes isCurrentBlog return false for it afterwards.
        model.setCommentPlayDuration(playedDuration);
        seekBar.setProgress(playedDuration);
        showPlayIcon();

        setPlayedDuration(model.getCommentPlayDuration());
        setTotalPlayDuration(model.getCommentsDuration() * 1000);
        playedDurationView.setVisibility(INVISIBLE);

        seekBar.getThumb().mutate().setAlpha(0);
    }

    public static void setIsAutoDownloadPlay(boolean val) {
        autoDownloadPlay = val;
    }

    /**
     * Needs an existing file at audioPath; playback resumes from playedDuration, so after a pause
     * or seek it continues where the seek bar stands.
     */
    public final void startPlayback() {
        setKeepScreenOn(true);
        // The file's measured duration replaces the model's whole-second value so the seek bar max
        // matches the clip.
        totalDuration = AudioPlayer.getInstance().getDuration(Uri.parse(audioPath), context);
        setTotalPlayDuration(totalDuration);

        AudioPlayer.getInstance().play(audioPath, playedDuration, context, new AudioPlayer.AudioPlayerCallback() {

            @Override
            public void onCompletion() {
                resetProgress(true);
                if (preparedListener != null) {
                    preparedListener.onCompleted();
                }
            }

            @Override
            public void onStart() {
                startProgressUpdates();
                // Recording the model here is what isCurrentBlog and getCurrentModel later report.
                currentModel = model;

                playedDurationView.setVisibility(VISIBLE);
                seekBar.getThumb().mutate().setAlpha(255);
            }

            @Override
            public void onPause() {
                removeProgressCallbacks();
                showPlayIcon();
                if (model != null)
                    model.setCommentPlayDuration(playedDuration);
                currentModel = null;

                updatePlayedDurationText();

                seekBar.setProgress(playedDuration);
            }

            @Override
            public void onStop() {
                // A stop returns the view to zero through bindModel instead of keeping the
                // position.
                reloadModel();
                playedDurationView.setVisibility(INVISIBLE);
                seekBar.getThumb().mutate().setAlpha(0);
            }
        });

    }

    /**
     * Only pauses the player; stopping the loop and swapping the icon happen in the player's
     * onPause callback.
     */
    public final void pausePlayback() {
        setKeepScreenOn(false);
        if (!AudioPlayer.isPlaying()) {
            return;
        }

        AudioPlayer.getInstance().pause();
    }

    /**
     * Plays the local file if present; otherwise downloads when the remote URI and all three ids
     * are set; with neither it does nothing. The download's success handler calls this again, and
     * then the play branch runs.
     */
    public final void playOrDownload() {

        autoDownloadPlay = true;

        if (AppUtils.fileExists(audioPath) || (!TextUtils.isEmpty(vbcUri)
                && bloggerActivityId != null && bloggerId != null && blogId != null)) {
            if (AppUtils.fileExists(audioPath)) {
                setAudioPath(audioPath);
                loadingBar.setVisibility(GONE);
                playPauseButton.setVisibility(VISIBLE);
                startPlayback();
            } else {
                loadingBar.setVisibility(VISIBLE);
                playPauseButton.setVisibility(GONE);

                // Download before playing audio
                new AudioDownloadTask().execute();
            }
        }

    }

    public final void updatePlayedDurationText() {
        playedDurationView.setText(AppUtils.formatDuration(playedDuration));
    }

    public final void showPlayIcon() {
        if (playPauseButton != null) {
            playPauseButton.setImageDrawable(playIcon);
        }
    }

    /**
     * Removes only this instance's progressTask, and the play icon appears only when a handler
     * existed. Clearing both statics makes the next startProgressUpdates create a new handler and
     * register this task.
     */
    public final void removeProgressCallbacks() {
        if (handler != null) {
            handler.removeCallbacks(progressTask);
            showPlayIcon();
        }

        progressRunnable = null;
        handler = null;
    }

    /**
     * With stop true, stops the player, hides the elapsed label and returns 0 without changing the
     * icon. Otherwise a position of 0 or past the end resets to 0 (e.g. 5000 with total 4000), a
     * position inside is kept and playback paused; the play icon is shown and the position
     * returned.
     */
    public final int resetProgress(boolean stop) {
        setKeepScreenOn(false);

        if (stop) {
            setKeepScreenOn(false);
            if (AudioPlayer.isPlaying()) {
                AudioPlayer.getInstance().stop();
            }

            playedDurationView.setVisibility(INVISIBLE);
            return 0;
        } else if (playedDuration == 0 || playedDuration > totalDuration) {
            setPlayedDuration(0);
        } else {
            updatePlayedDurationText();
            pausePlayback();
        }

        showPlayIcon();

        return playedDuration;
    }

    public LSCModel getModel() {
        return model;
    }

    /**
     * The value is in milliseconds, like playedDuration.
     */
    public int getPlayedDurationInSeconds() {
        return playedDuration;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a Looper thread such
     * as the UI thread; each call posts one more tick.
     */
    public final void startProgressUpdates() {
        if (handler == null) {
            handler = new Handler();
        }

        showPauseIcon();

        handler.postDelayed(progressTask, 50); // the next update 50 ms on, as the other players do

        if (progressRunnable == null) {
            progressRunnable = progressTask;
        }
    }

    /**
     * Passes this.model, so the view resets to the model given to setModel, not the one given to
     * setLscComment.
     */
    public final void reloadModel() {
        bindModel(model);
    }

    LSCModel lscComment = null;
    LSCModel model = null;

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setCurrentModel(LSCModel model) {
        this.currentModel = model;
    }

    /**
     * Unlike setModel, this has no null check, leaves this.model unchanged and updates no labels;
     * it fills commentsDurationMs, which setPreparedListener displays.
     */
    public void setLscComment(LSCModel lscComment) {

        this.lscComment = lscComment;
        vbcUri = this.lscComment.getBlogCommentVbcUri();
        audioPath = this.lscComment.getBlogCommentVbcLocalUri();
        commentsDurationMs = this.lscComment.getCommentsDuration() * 1000;
        bloggerActivityId = this.lscComment.getBloggerActivityId();
        bloggerId = this.lscComment.getBloggerId();
        blogId = this.lscComment.getBlogId();
    }

    /**
     * Null input leaves everything unchanged; otherwise loads the source fields and shows the
     * saved position and total.
     */
    public void setModel(LSCModel model) {

        if (model == null) {
            return;
        }

        this.model = model;
        vbcUri = this.model.getBlogCommentVbcUri();
        audioPath = this.model.getBlogCommentVbcLocalUri();
        bloggerActivityId = this.model.getBloggerActivityId();
        bloggerId = this.model.getBloggerId();
        blogId = this.model.getBlogId();

        setPlayedDuration(model.getCommentPlayDuration());
        setTotalPlayDuration(model.getCommentsDuration() * 1000);
    }

    public void setPlayedDuration(int playedDuration) {
        this.playedDuration = playedDuration;
        playedDurationView.setText(AppUtils.formatDuration(this.playedDuration));
    }

    /**
     * Also shows the total from commentsDurationMs when the clip is local or downloadable; this
     * condition does not include bloggerActivityId, unlike playOrDownload.
     */
    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;

        if (AppUtils.fileExists(audioPath)
                || (!TextUtils.isEmpty(vbcUri) && bloggerId != null && blogId != null)) {
            totalDurationView.setText(AppUtils.formatDuration(commentsDurationMs));
        }
    }

    public void setTotalPlayDuration(int duration) {
        this.totalDuration = duration;
        totalDurationView.setText(AppUtils.formatDuration(totalDuration));
    }

    public interface PreparedListener {
        public void onCompleted();

    }

    /**
     * Drag handling. While no local file exists, each callback forces progress back to 0, so
     * seeking before a download has no effect.
     */
    final class SeekListener implements SeekBar.OnSeekBarChangeListener {

        private boolean wasPlaying;

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (AppUtils.fileExists(audioPath)) {
                playedDuration = seekBar.getProgress();
                updatePlayedDurationText();
            } else {
                updatePlayedDurationText();
                seekBar.setProgress(0);
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {

            if (AppUtils.fileExists(audioPath)) {
                // still playing?
                wasPlaying = isAudioPlaying();

                pausePlayback();
                showPlayIcon();

                playedDuration = seekBar.getProgress();
                updatePlayedDurationText();
            } else {
                updatePlayedDurationText();
                seekBar.setProgress(0);
            }
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {

            if (AppUtils.fileExists(audioPath)) {
                playedDuration = seekBar.getProgress();

                // Restarting from the new position makes the seek take effect; when paused, the
                // position is only stored in the model.
                if (wasPlaying) {
                    startPlayback();
                } else if (model != null) {
                    model.setCommentPlayDuration(playedDuration);
                }

                updatePlayedDurationText();
            } else {
                updatePlayedDurationText();
                seekBar.setProgress(0);
            }
        }
    }

    /**
     * doInBackground only queues a Volley GET and returns, so onPostExecute runs before the data
     * arrives; the real work happens in the response listeners.
     */
    final class AudioDownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Cancelling here leads to onCancelled, which restores the button, deletes audioPath
            // and shows the connection message.
            if (!AppUtils.isNetworkAvailable(getContext())) {
                cancel(true);
            }
        }

        @Override
        protected final void onCancelled(Void result) {
            resetLoadingState();

            MessageUtils.showMessage(context,
                    getContext().getString(R.string.string_check_internet_connection));
            super.onCancelled(result);
        }

        @Override
        protected final Void doInBackground(Void... params) {

            // Download audio path here..
            final File audioFile = AppUtils
                    .getAudioFile(bloggerActivityId, bloggerId, blogId, ".iv");

            AppUtils.sendRequest(Request.Method.GET, vbcUri, Request.Priority.HIGH, "request_tag_audio_download", null, new com.android.volley.Response.Listener<com.android.volley.NetworkResponse>() {

                @Override
                public final void onResponse(com.android.volley.NetworkResponse response) {
                    FileOutputStream fos = null;
                    try {

                        // Write downloaded audio in ".iv" format
                        fos = new FileOutputStream(audioFile);
                        fos.write(response.data);

                        // Convert the downloaded .iv file
                        String convertedPath = AudioFileHelper.getConvertedPath(audioFile.getAbsolutePath());
                        // Conversion writes to convertedPath, while the next check uses audioPath,
                        // so playback continues only if the converted file sits at the path the
                        // model supplied.
                        OpusConverter.convert(audioFile.getAbsolutePath(), convertedPath);

                        // Show the play button
                        showPlayButton();

                        if (AppUtils.fileExists(audioPath)) {

                            if (autoDownloadPlay) {
                                // The file now exists, so playOrDownload takes the play branch.
                                playOrDownload();
                            }
                        } else {
                            resetLoadingState();

                            MessageUtils.showMessage(
                                    context,
                                    getContext().getString(
                                            R.string.response_network_error));
                        }
                    } catch (IOException | NullPointerException e) {
                        // A failed write or conversion, or a null body, is handled like a network
                        // error.
                        e.printStackTrace();
                        resetLoadingState();

                        MessageUtils.showMessage(context,
                                getContext().getString(R.string.response_network_error));
                    } finally {
                        // Closing in finally releases the stream on success and on failure.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public final void onErrorResponse(com.android.volley.VolleyError error) {
                    // Same reset as the other failures, with a message built from the Volley
                    // error.
                    resetLoadingState();

                    MessageUtils.showMessage(context, AppUtils.getErrorMessage(error));
                }
            });

            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }
}
