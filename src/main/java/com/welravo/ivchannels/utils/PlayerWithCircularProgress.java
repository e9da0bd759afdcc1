/*
 * Plays one audio clip through the shared AudioPlayer singleton and shows its progress as a ring
 * around a play/pause button, with the elapsed time as text. A click, wired up by
 * setPreparedListener, either pauses whatever is playing or calls startPlayback. startPlayback
 * plays the local file at audioPath, or downloads it with DownloadTask and starts again once that
 * succeeds. While playing, progressUpdater reposts itself on handler to poll the player position
 * into playedSeconds, and the pause, completion and reset paths remove those posts and restore the
 * play icon. playedSeconds is kept across a pause, and only resetPlayer sets it back to zero.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.welravo.lib.ui.MessageUtils;

public class PlayerWithCircularProgress extends LinearLayout {
    Context context;
    View rootView;
    CircularProgressBar progressBar;
    public AppCompatImageView playPauseButton;
    private ProgressBar loadingBar;
    TextView durationText;
    int duration;
    int playedSeconds = 0;
    PlaybackListener listener;
    Handler handler = null;
    private int initialDuration;
    private float progressWidth = getResources().getDimension(R.dimen.circular_progress_width);
    /**
     * Both sizes read the same dimension, so the ring is square.
     */
    private float progressHeight = getResources().getDimension(R.dimen.circular_progress_width);
    private String audioPath;
    private String audioUri;
    private Long bloggerActivityId;
    private Long bloggerId;
    private Long blogId;


    public PlayerWithCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.rootView = inflate(context, R.layout.audio_circular_progress_layout, this);
        progressBar = (CircularProgressBar) this.rootView.findViewById(R.id.circularprogress_media);
        playPauseButton = (AppCompatImageView) this.rootView.findViewById(R.id.iv_play_pause);
        loadingBar = (ProgressBar) this.rootView.findViewById(R.id.pb_loading);
        durationText = (TextView) this.rootView.findViewById(R.id.tv_played_duration);
        durationText.setTextColor(ContextCompat.getColor(getContext(),
                R.color.white));

        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);

        float w = progressWidth;
        float h = progressHeight;

        ViewGroup.LayoutParams params = progressBar.getLayoutParams();
        params.width = (int)w;
        params.height = (int)h;
        progressBar.setLayoutParams(params);

        try {
            // The stroke scales with size: a 150-pixel ring gets a 6-pixel stroke over an 8-pixel
            // background track.
            progressBar.setProgressBarWidth(w/25);
            progressBar.setBackgroundProgressBarWidth((w/25)+2);
        } catch (Exception e ) {
            progressBar.setProgressBarWidth(2f);
            progressBar.setBackgroundProgressBarWidth(4f);
        }

        // Larger players get a relatively smaller play/pause button
        int buttonWidth;
        int buttonHeight;
        // For example, 150 by 150 sums to 300 and gives a 30-pixel button, while 80 by 80 sums to
        // 160 and gives a 20-pixel button.
        if ((w+h) > 200) {
            buttonWidth = (int) w/5;
            buttonHeight = (int) h/5;
        } else {
            buttonWidth = (int) w/4;
            buttonHeight = (int) h/4;
        }
        ViewGroup.LayoutParams buttonParam = playPauseButton.getLayoutParams();
        buttonParam.width = buttonWidth;
        buttonParam.height = buttonHeight;
        playPauseButton.setLayoutParams(buttonParam);

        // The loading spinner takes the button's size because the two swap places while a download
        // runs.
        ViewGroup.LayoutParams loadingParams = loadingBar.getLayoutParams();
        loadingParams.width = buttonWidth;
        loadingParams.height = buttonHeight;
        loadingBar.setLayoutParams(loadingParams);
        try {
            // Integer division: a 30-pixel button gives a text size of 10, which setTextSize
            // treats as scaled pixels.
            durationText.setTextSize(buttonWidth / 3);
        } catch (Exception e) {
            durationText.setTextSize(8);
        }
    }

    /**
     * Reports the shared player, so this is true whenever any clip is playing, not only this one.
     */
    public static boolean isPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }

    /**
     * Removes pending progress updates and drops the handler, so the next playback start creates a
     * fresh one.
     */
    void stopPlayback() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);
        }
        progressBar.reset();
        handler = null;
    }

    public void startPlayback() {
        if (AppUtils.fileExists(audioPath)) {
            setAudioPath(audioPath);
            loadingBar.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
            setKeepScreenOn(true);
            // The duration is read on every start and stored for the percentage math.
            duration = AudioPlayer.getInstance().getDuration(Uri.parse(audioPath), context);
            setTotalPlayDuration(duration);
            // Starts from playedSeconds, so after a pause the clip resumes where it stopped.
            AudioPlayer.getInstance().play(audioPath, playedSeconds, context, new AudioPlayer.AudioPlayerCallback() {
                @Override
                public void onCompletion() {
                    PlayerWithCircularProgress.this.resetPlayer();
                }

                @Override
                public void onPlaybackStarted() {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    playPauseButton.setImageResource(R.drawable.ic_pause_white_24px);
                    // Starts the polling loop in progressUpdater.
                    handler.post(progressUpdater);
                }

                @Override
                public void onPlaybackPaused() {
                    PlayerWithCircularProgress.this.stopPlayback();
                    playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);
                    durationText.setText(AppUtils.formatDuration(playedSeconds));
                    try {
                        progressBar.setProgress(playedSeconds * 100 / duration);
                    } catch (ArithmeticException e) {}
                }

                @Override
                public void onPlaybackStopped() {

                }
            });
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.GONE);
            // onPostExecute calls startPlayback again once the file exists.
            new DownloadTask().execute(audioUri, String.valueOf(bloggerActivityId), String.valueOf(bloggerId), String.valueOf(blogId));
        }
    }

    /**
     * Returns to the idle state: stops the shared player, rewinds playedSeconds, empties the ring
     * and shows the initial duration.
     */
    public void resetPlayer() {
        setKeepScreenOn(false);
        stopPlayback();
        AudioPlayer.getInstance().stop();
        playedSeconds = 0;
        durationText.setText(AppUtils.formatDuration(initialDuration));
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);
        try {
            progressBar.setProgress(playedSeconds * 100 / duration);
        } catch (ArithmeticException e) {}

    }

    public int getPlayedDurationInSeconds() {
        return playedSeconds;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    // Updates the progress ring and reposts itself while audio is playing
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Percentage of the clip played: 30 of 120 gives 25. A zero duration makes this
                // integer division throw, and the exception is ignored, so the ring keeps its last
                // value.
                progressBar.setProgress(playedSeconds * 100 / duration);
            } catch (ArithmeticException e) {}
            // Polling continues only while the position is below duration and the shared player is
            // still playing; otherwise the clip is treated as finished and fully reset.
            if (playedSeconds < duration && isPlaying()) {
                durationText.setText(AppUtils.formatDuration(playedSeconds));
                if (handler == null) {
                    handler = new Handler();
                }
                playPauseButton.setImageResource(R.drawable.ic_pause_white_24px);
                handler.postDelayed(progressUpdater, 50); // the next update 50 ms on, as the other players do
                // The position is read after the next update is queued, so the text and ring lag
                // one tick behind it.
                playedSeconds = AudioPlayer.getInstance().getCurrentPosition();
            } else {
                resetPlayer();
            }
        }
    };

    public void setPreparedListener(PlaybackListener listener) {
        this.listener = listener;
        // A clip counts as playable when its file is already on disk or all four download values
        // are present; the click handler below uses the same test before startPlayback.
        if (AppUtils.fileExists(audioPath) || (!TextUtils.isEmpty(audioUri) && bloggerActivityId != null && bloggerId != null && blogId != null)) {
            durationText.setText(AppUtils.formatDuration(initialDuration));
        }

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing goes through the shared player, whose onPlaybackPaused callback stops
                // the polling and shows the paused position.
                if (AudioPlayer.getInstance().isPlaying()) {
                    setKeepScreenOn(false);
                    AudioPlayer.getInstance().pause();
                } else if (AppUtils.fileExists(audioPath) || (!TextUtils.isEmpty(audioUri) && bloggerActivityId != null && bloggerId != null && blogId != null)) {
                    startPlayback();
                }
            }
        });
    }

    public void setTotalPlayDuration(int duration) {
        this.duration = duration;
    }

    public static interface PlaybackListener {

    }

    final class DownloadTask extends AsyncTask<String, Void, String> {
        private Exception downloadError;
        private String downloadAudio(String... params) {
            try {
                // Any exception becomes the "error" result, so onPostExecute can report it on the
                // UI thread.
                AppUtils.downloadAudio(params[0], params[1], params[2], params[3]);
                return "ok";
            } catch (Exception e) {
                this.downloadError = e;
                return "error";
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadAudio(params);
        }

        @Override
        protected void onCancelled(String s) {
            MessageUtils.showToast(getContext(), getResources().getString(R.string.string_check_internet_connection));
            loadingBar.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
            super.onCancelled(s);
        }

        @Override
        protected void onPostExecute(String string) {
            // A successful download still needs the file at audioPath to exist before playback
            // restarts; otherwise a storage message is shown.
            if (string.equals("ok")) {
                loadingBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                if (AppUtils.fileExists(audioPath)) {
                    startPlayback();
                } else {
                    MessageUtils.showToast(context, getContext().getString(R.string.error_msg_sd_card));
                }
            } else {
                loadingBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                // Deleting the file keeps a leftover file from passing the fileExists check on the
                // next click.
                AppUtils.deleteFile(audioPath);
                MessageUtils.showToast(context, getContext().getString(R.string.error_msg_audio_download));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // After a cancel here, AsyncTask reports through onCancelled instead of onPostExecute,
            // which shows the connection message and brings the button back.
            if (!AppUtils.isNetworkAvailable(getContext())) {
                cancel(true);
            }
        }
    }

}
