/*
 * Provides an audio row with a play/pause button, a loading spinner, a seek bar and elapsed and
 * total labels, driving the shared AudioPlayer singleton. resume checks that the audio is on disk
 * or fetchable, then playOrDownload either plays the local file or runs DownloadTask, which
 * fetches, writes and converts it and resumes when auto play is on. Once the player reports start,
 * progressRunnable reposts itself on a Handler to move the seek bar until the end or a pause. The
 * handler, registered runnable, currentModel and autoDownloadPlay are static, so all instances
 * share them.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.network.MyApplication;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.lib.ui.MessageUtils;
import com.welravo.opus.codec.OpusConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NewAudioWithHorizontalProgress extends LinearLayout {

    /**
     * Both icons are loaded once per class from the application context, and the same Drawable
     * objects are shared by every instance.
     */
    private static final Drawable playIcon = AppUtils.getDrawable(
            MyApplication.getAppContext(), R.drawable.ic_play_circle_white_24dp);
    private static final Drawable pauseIcon = AppUtils.getDrawable(
            MyApplication.getAppContext(), R.drawable.ic_pause_circle_white_24dp);
    private PlaybackListener preparedListener;
    private String audioServerUrl;
    /**
     * totalDuration and playedDuration serve as the seek bar's max and progress; play refreshes
     * the total from AudioPlayer.getDuration and each polling tick refreshes the elapsed value
     * from AudioPlayer.getCurrentPosition.
     */
    int totalDuration;
    private int duration;
    String audioLocalUrl;
    private Long bloggerId, blogId;
    private SeekBar seekBar;
    public AppCompatImageView playPauseButton;
    private TextView playedDurationView, totalDurationView;
    private ProgressBar loadingBar;
    int playedDuration = 0;
    private static BlogsItemData currentModel;
    private static Handler handler;
    private static Runnable currentRunnable;
    /**
     * Decides whether a finished download starts playback; resume sets it and stopPlayback and
     * release clear it, so a download that finishes after those calls is not played.
     */
    static boolean autoDownloadPlay = true;
    Context context;
    BlogsItemData model = null;
    LinearLayout seekRoot;
    private View view;

    public NewAudioWithHorizontalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        view = inflate(context, R.layout.audio_progress_horizontal_layout, this);
        seekRoot = (LinearLayout) view.findViewById(R.id.ll_seek_root);
        seekBar = (SeekBar) view.findViewById(R.id.sb_audio);
        playPauseButton = (AppCompatImageView) view.findViewById(R.id.iv_play_pause);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        playedDurationView = (TextView) view.findViewById(R.id.tv_played_duration);
        totalDurationView = (TextView) view.findViewById(R.id.tv_total_duration);

        int textColor = ContextCompat.getColor(getContext(), R.color.white);
        playedDurationView.setTextColor(textColor);
        totalDurationView.setTextColor(textColor);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        AppUtils.tintDrawable(getContext(), loadingBar.getIndeterminateDrawable(), R.color.white);
        // The seek row stays hidden until playback starts or stop(false) shows it.
        seekRoot.setVisibility(View.INVISIBLE);
    }

    /**
     * A null model is ignored and the previous state is kept. The elapsed time saved on the model
     * is restored, and the total is the model duration times 1000.
     */
    public void setModel(BlogsItemData model) {
        if (model == null) return;
        this.model = model;
        this.audioServerUrl = this.model.getAudioServerUrl();
        this.audioLocalUrl = this.model.getAudioLocalUrl();
        this.bloggerId = this.model.getBloggerId();
        this.blogId = this.model.getBlogId();
        setPlayedDuration(model.getPlayedDuration());
        setTotalPlayDuration(model.getDuration() * 1000);
    }

    public BlogsItemData getModel() {
        return model;
    }

    public void setPreparedListener(final PlaybackListener preparedListener) {
        this.preparedListener = preparedListener;
        // onPrepared fires right away, but only when the audio plays from disk or can be fetched,
        // which needs a non-empty server URL and both ids.
        if (AppUtils.isFileExists(audioLocalUrl) ||
                (!TextUtils.isEmpty(audioServerUrl) && bloggerId != null && blogId != null)) {
            playedDurationView.setText(AppUtils.formatDuration(duration));
            this.preparedListener.onPrepared();
        }
    }

    /**
     * Puts the view back at its start for model: it stops polling, zeroes the elapsed time on both
     * the view and the model, shows the play icon and hides the seek row. reloadModel calls this
     * after playback completes.
     */
    private void loadModel(BlogsItemData model) {
        if (model == null) {
            return;
        }
        stopProgressUpdates();
        playedDuration = 0;
        model.setPlayedDuration(0);
        seekBar.setProgress(playedDuration);
        showPlayIcon();
        setPlayedDuration(model.getPlayedDuration());
        setTotalPlayDuration(model.getDuration() * 1000);
        seekRoot.setVisibility(View.INVISIBLE);
    }

    /**
     * Seeking works only once the audio file exists on disk; until then each callback forces the
     * bar back to 0.
     */
    final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private boolean resumeAfterSeek;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is taken directly as playedDuration, which works because progressRunnable
            // sets the bar's max to totalDuration.
            if (AppUtils.isFileExists(audioLocalUrl)) {
                playedDuration = seekBar.getProgress();
                updatePlayedDurationText();
            } else {
                updatePlayedDurationText();
                seekBar.setProgress(0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (AppUtils.isFileExists(audioLocalUrl)) {
                // Remembers whether audio was playing, so onStopTrackingTouch can restart it from
                // the new position.
                resumeAfterSeek = isPlaying();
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
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (AppUtils.isFileExists(audioLocalUrl)) {
                playedDuration = seekBar.getProgress();
                // play starts AudioPlayer at playedDuration, so resuming continues from the drop
                // point; when not resuming, the position is only saved on the model for a later
                // play.
                if (resumeAfterSeek)
                    play();
                else if (model != null)
                    model.setPlayedDuration(playedDuration);
                updatePlayedDurationText();
            } else {
                updatePlayedDurationText();
                seekBar.setProgress(0);
            }
        }
    }

    void showPlayButton() {
        if (loadingBar == null || playPauseButton == null)
            return;
        loadingBar.setVisibility(GONE);
        playPauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Every download failure path ends here: the button comes back, and whatever is at
     * audioLocalUrl is deleted so the isFileExists checks do not treat it as playable.
     */
    void clearDownload() {
        showPlayButton();
        AppUtils.deleteFile(audioLocalUrl);
    }

    class DownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without a network, cancelling here makes AsyncTask finish through onCancelled, which
            // restores the button and shows a connectivity message.
            if (!AppUtils.isNetworkAvailable(getContext()))
                this.cancel(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // doInBackground only queues a GET request and returns; writing and converting the
            // file happen in the listener when the response arrives.
            final File audioFile = AppUtils.getAudioFile(bloggerId, blogId,
                    ".iv");
            AppUtils.addRequest(Request.Method.GET, audioServerUrl,
                    Request.Priority.HIGH, "request_tag_audio_download",
                    null, new Response.Listener<NetworkResponse>() {

                        @Override
                        public void onResponse(NetworkResponse response) {
                            FileOutputStream os = null;
                            try {
                                os = new FileOutputStream(audioFile);
                                os.write(response.data);
                                // The raw bytes are written to the .iv file, and OpusConverter
                                // writes a converted copy to the path AudioFileHelper derives from
                                // it.
                                String fileCopyPath = AudioFileHelper.getConvertedFilePath(
                                        audioFile.getAbsolutePath());
                                OpusConverter.convert(audioFile.getAbsolutePath(),
                                        fileCopyPath);
                                showPlayButton();
                                // Playback depends on a file at audioLocalUrl and starts only
                                // while autoDownloadPlay is still true; without that file the
                                // download is cleared and a network error is shown.
                                if (AppUtils.isFileExists(audioLocalUrl)) {
                                    if (autoDownloadPlay)
                                        resume();
                                } else {
                                    clearDownload();
                                    MessageUtils.showMessage(context, getContext().getString(R.string.response_network_error));
                                }
                            } catch (IOException | NullPointerException ex) {
                                ex.printStackTrace();
                                clearDownload();
                                MessageUtils.showMessage(context, getContext().getString(R.string.response_network_error));
                            } finally {
                                // The stream is closed whatever happened, and a failing close is
                                // only logged.
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            clearDownload();
                            MessageUtils.showMessage(context, AppUtils.getErrorMessage(error));
                        }
                    });
            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            clearDownload();
            MessageUtils.showMessage(context, getContext().getString(R.string.string_check_internet_connection));
            super.onCancelled(aVoid);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    public static void setIsAutoDownloadPlay(boolean autoDownloadPlay) {
        NewAudioWithHorizontalProgress.autoDownloadPlay = autoDownloadPlay;
    }

    /**
     * @param error: If true the player is stopped and 0 is returned
     * @return playedDuration: Duration of the audio played so far
     */
    public final int stop(boolean error) {
        // With error set, pause() stops the player outright and 0 is returned without touching the
        // icon or seek row.
        this.setKeepScreenOn(false);
        if (error) {
            pause();
            return 0;
        }
        // A position within (0, totalDuration] is kept and the player paused so play can continue
        // from it; 0 or a position past the end resets it, so 5000 of 4000 sets the elapsed label
        // to 0.
        if (playedDuration != 0 && playedDuration <= totalDuration) {
            updatePlayedDurationText();
            pausePlayback();
        } else setPlayedDuration(0);
        showPlayIcon();
        seekRoot.setVisibility(View.VISIBLE);
        return playedDuration;
    }

    public final void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            showPlayIcon();
        }
        // The static handler and runnable are nulled even if no handler existed, which ends
        // polling for every instance; the icon changes only when a handler was found.
        currentRunnable = null;
        handler = null;
    }

    public final void showPlayIcon() {
        if (playPauseButton != null)
            playPauseButton.setImageDrawable(playIcon);
    }

    public int getPlayedDurationInSeconds() {
        return playedDuration;
    }

    public void setPlayedDuration(int duration) {
        this.playedDuration = duration;
        this.playedDurationView.setText(AppUtils.formatDuration(this.playedDuration));
    }

    public void setTotalPlayDuration(int duration) {
        this.totalDuration = duration;
        totalDurationView.setText(AppUtils.formatDuration(this.totalDuration));
    }

    public void setCurrentModel(BlogsItemData currentModel) {
        this.currentModel = currentModel;
    }

    public BlogsItemData getCurrentModel() {
        return currentModel;
    }

    public void setAudioPath(String localPath) {
        this.audioLocalUrl = localPath;
    }

    public static boolean isPlaying() {
        return AudioPlayer.isPlaying();
    }

    /**
     * One polling tick: the bar's max is set before its progress so both share units. Once
     * playedDuration reaches the total or the player stops, stop(true) halts it. Otherwise it
     * shows and saves the elapsed time, reposts via startProgressUpdates with no delay and only
     * then reads the new position, so the bar shows the previous tick's value.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setMax(totalDuration);
            seekBar.setProgress(playedDuration);
            if (playedDuration >= totalDuration || !isPlaying()) {
                stop(true);
            } else {
                updatePlayedDurationText();
                if (model != null) model.setPlayedDuration(playedDuration);
                startProgressUpdates();
                playedDuration = AudioPlayer.getCurrentPosition();
                seekRoot.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The shared handler is created on first use and binds to the calling thread's Looper;
     * currentRunnable keeps the first runnable registered until stopProgressUpdates, stopPlayback
     * or release clears it.
     */
    public final void startProgressUpdates() {
        if (handler == null) handler = new Handler();
        showPauseIcon();
        handler.post(progressRunnable);
        if (currentRunnable == null) currentRunnable = progressRunnable;
    }

    public final void play() {
        this.setKeepScreenOn(true);
        // play expects audioLocalUrl to name an existing file; playOrDownload and the seek
        // listener check that before calling it.
        totalDuration = AudioPlayer.getDuration(Uri.parse(audioLocalUrl), context);
        setTotalPlayDuration(totalDuration);
        AudioPlayer.getInstance().play(audioLocalUrl, playedDuration, context,
                new AudioPlayer.AudioPlayerCallback() {
                    @Override
                    public void onError() {
                        NewAudioWithHorizontalProgress.this.stop(true);
                        if (preparedListener != null)
                            preparedListener.onReset();
                    }

                    @Override
                    public void onStarted() {
                        startProgressUpdates();
                        currentModel = model;
                        seekRoot.setVisibility(View.VISIBLE);
                        if (preparedListener != null)
                            preparedListener.onStarted();
                    }

                    @Override
                    public void onPaused() {
                        // On pause, polling stops and the current position is stored on the model
                        // and shown, so a later play continues from it.
                        stopProgressUpdates();
                        showPlayIcon();
                        if (model != null) model.setPlayedDuration(playedDuration);
                        currentModel = null;
                        updatePlayedDurationText();
                        seekBar.setProgress(playedDuration);
                    }

                    @Override
                    public void onCompleted() {
                        // After completion the row returns to its beginning through loadModel.
                        reloadModel();
                        seekRoot.setVisibility(INVISIBLE);
                    }
                }
        );
    }

    /**
     * Unlike pausePlayback, this stops the player rather than pausing it; both turn off
     * keep-screen-on and return early when nothing is playing.
     */
    private void pause() {
        this.setKeepScreenOn(false);
        if (!isPlaying()) return;
        AudioPlayer.getInstance().stop();
    }

    public final void pausePlayback() {
        this.setKeepScreenOn(false);
        if (!isPlaying()) return;
        AudioPlayer.getInstance().pause();
    }

    /**
     * Pauses the shared player if it is playing, drops pending progress updates
     * and turns off automatic play after download.
     */
    public static void stopPlayback() {
        if (AudioPlayer.isPlaying()) AudioPlayer.getInstance().pause();
        // Being static, this runs without a view reference; it removes whichever instance's
        // runnable registered first.
        if (handler != null) handler.removeCallbacks(currentRunnable);
        handler = null;
        autoDownloadPlay = false;
    }

    /**
     * Stops the shared player if it is playing, drops pending progress updates
     * and turns off automatic play after download.
     */
    public static void release() {
        if (AudioPlayer.isPlaying()) AudioPlayer.getInstance().stop();
        if (handler != null) handler.removeCallbacks(currentRunnable);
        handler = null;
        autoDownloadPlay = false;
    }

    public final void resume() {
        // Auto play is switched back on, so a download started here plays when it finishes unless
        // stopPlayback or release runs first.
        autoDownloadPlay = true;
        if (AppUtils.isFileExists(audioLocalUrl) ||
                (!TextUtils.isEmpty(audioServerUrl) && bloggerId != null && blogId != null)) {
            playOrDownload(audioLocalUrl);
        }
    }

    private void playOrDownload(String audioPath) {
        // A file on disk plays at once; otherwise the spinner replaces the button until
        // DownloadTask calls showPlayButton or clearDownload.
        if (AppUtils.isFileExists(audioPath)) {
            setAudioPath(audioPath);
            loadingBar.setVisibility(GONE);
            playPauseButton.setVisibility(View.VISIBLE);
            play();
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.GONE);
            new DownloadTask().execute();
        }
    }

    public final void updatePlayedDurationText() {
        playedDurationView.setText(AppUtils.formatDuration(playedDuration));
    }

    public final void reloadModel() {
        loadModel(model);
    }

    private void showPauseIcon() {
        if (playPauseButton != null)
            playPauseButton.setImageDrawable(pauseIcon);
    }

    /**
     * onPrepared comes from setPreparedListener, onStarted when AudioPlayer starts, and onReset
     * after a player error.
     */
    public interface PlaybackListener {
        void onPrepared();

        void onStarted();

        void onReset();
    }
}
