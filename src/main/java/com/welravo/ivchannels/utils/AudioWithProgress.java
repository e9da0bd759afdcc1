/*
 * A linear audio player view with a seek bar and elapsed and total time labels, driven by the
 * shared AudioPlayer singleton. Playback starts from the local file at audioPath; if that file is
 * missing, a background task downloads from remoteUrl, converts the result into audioPath and then
 * plays it when playRequired is true. While audio plays, a Runnable reposts itself through a
 * Handler to move the seek bar, and it resets everything once playback is no longer running or has
 * reached the duration. Dragging the bar pauses playback and, on release, restarts it from the new
 * position if it had been playing. playbackPosition is shared by the updater, the seek listener
 * and startPlayback, which resumes from it.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.lib.ui.MessageUtils;
import com.welravo.opus.codec.OpusConverter;

public class AudioWithProgress extends LinearLayout {

    /**
     * The public path, ids and remoteUrl must be set before setPreparedListener, because both that
     * method and the click handler check them.
     */
    public String audioPath;
    public Long bloggerId;
    public Long blogId;
    public String remoteUrl;
    public int startOffset;
    public TextView totalText;
    Context context;
    public ImageView playPauseButton;
    TextView playedText;
    int duration;
    View rootView;
    private SeekBar seekBar;
    private ProgressBar loadingBar;
    private ProgressPreparedListener preparedListener;
    private Handler handler = null;
    /**
     * Resume point for startPlayback; it is written by the updater, by seeking and by onPaused,
     * and resetPlayback sets it back to 0.
     */
    int playbackPosition = 0;
    /**
     * Only decides whether a finished download goes on to play.
     */
    private boolean playRequired = true;
    /**
     * Each pass pushes duration and position to the bar, then either reposts itself and reads the
     * next position, or resets playback.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The maximum is set again on every pass, so a changed duration takes effect on the
            // next tick.
            seekBar.setMax(duration);
            seekBar.setProgress(playbackPosition);

            if (playbackPosition < duration && isPlaying()) {
                playedText.setText(AppUtils.formatDuration(playbackPosition));
                startProgressUpdates();
                playbackPosition = AudioPlayer.getInstance().getCurrentPosition();
            } else {
                resetPlayback();
            }
        }
    };

    public AudioWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = inflate(context, R.layout.audio_progress_layout, this);

        seekBar = (SeekBar) rootView.findViewById(R.id.sb_audio);
        playPauseButton = (ImageView) rootView.findViewById(R.id.iv_play_pause);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        playedText = (TextView) rootView.findViewById(R.id.tv_played_duration);
        totalText = (TextView) rootView.findViewById(R.id.tv_total_duration);

        seekBar.setOnSeekBarChangeListener(new SeekChangeListener());
    }

    public static boolean isPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }

    private void clearProgressHandler() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
        handler = null;
    }

    /**
     * Reads the file's duration, shows it, and asks the shared player to start at
     * playbackPosition, so a paused or seeked position is kept.
     */
    public final void startPlayback() {
        setKeepScreenOn(true);
        duration = AudioPlayer.getInstance().getDuration(Uri.parse(audioPath), context);
        setTotalPlayDuration(duration);

        AudioPlayer.getInstance().play(audioPath, playbackPosition, context, new AudioPlayer.AudioPlayerCallback() {

            @Override
            public void onCompletion() {
                resetPlayback();
            }

            @Override
            public void onStarted() {
                startProgressUpdates();

                if (preparedListener != null) {
                    preparedListener.onPlaybackStarted();
                }
            }

            // playbackPosition is left unchanged, so the next startPlayback resumes at the same
            // point.
            @Override
            public void onPaused() {
                clearProgressHandler();
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                playedText.setText(AppUtils.formatDuration(playbackPosition));
                seekBar.setProgress(playbackPosition);
            }

            @Override
            public void onStopped() {
            }
        });
    }

    /**
     * Clears keep-screen-on in every case, but pauses only when the shared player reports that it
     * is playing.
     */
    public final void stopPlayback() {
        setKeepScreenOn(false);

        if (!AudioPlayer.getInstance().isPlaying()) {
            return;
        }
        AudioPlayer.getInstance().pause();
    }

    /**
     * A local file is played at once; otherwise the spinner replaces the button and the download
     * task takes over.
     */
    public final void loadAndPlay() {
        if (AppUtils.fileExists(audioPath)) {
            setAudioPath(audioPath);
            loadingBar.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
            startPlayback();
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.GONE);
            // Passed in the order url, blogger id, blog id; downloadAudio reads them by those
            // indexes.
            new DownloadAudioTask().execute(remoteUrl, String.valueOf(bloggerId), String.valueOf(blogId));
        }
    }

    /**
     * Unlike stopPlayback this stops the player and rewinds to 0, so the next play starts from the
     * beginning.
     */
    public final void resetPlayback() {
        setKeepScreenOn(false);
        clearProgressHandler();
        AudioPlayer.getInstance().stop();

        playbackPosition = 0;
        seekBar.setProgress(playbackPosition);
        playedText.setText(AppUtils.formatDuration(0));
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * The Handler is created lazily on the calling thread and reused; the icon switches to pause
     * on each post.
     */
    final void startProgressUpdates() {
        if (handler == null) {
            handler = new Handler();
        }
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        handler.post(progressUpdater);
    }

    public int getPlayedDurationInSeconds() {
        return playbackPosition;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setPlayRequired(boolean playRequired) {
        this.playRequired = playRequired;
    }

    /**
     * Calls onPrepared straight away when the audio is either local or downloadable, then wires
     * the button to toggle between pausing and loading-and-playing.
     */
    public void setPreparedListener(ProgressPreparedListener preparedListener) {
        this.preparedListener = preparedListener;

        if (AppUtils.fileExists(audioPath) || (!TextUtils.isEmpty(remoteUrl) &&
                bloggerId != null && blogId != null)) {
            preparedListener.onPrepared();
        }

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AudioPlayer.getInstance().isPlaying()) {
                    stopPlayback();
                } else if (AppUtils.fileExists(audioPath) || (!TextUtils.isEmpty(remoteUrl) &&
                        bloggerId != null && blogId != null)) {
                    loadAndPlay();
                }
            }
        });
    }

    public void setTotalPlayDuration(int totalDuration) {
        this.duration = totalDuration;
        totalText.setText(AppUtils.formatDuration(this.duration));
    }

    public interface ProgressPreparedListener {
        void onPrepared();
        void onPlaybackStarted();
    }

    /**
     * Keeps seeking in step with playback; while the file is absent, the bar is held at 0.
     */
    final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
        private boolean wasPlayingBeforeSeek;

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            // fromuser is not checked, so this also runs when the updater calls setProgress; the
            // bar's clamped value is written back into playbackPosition.
            if (AppUtils.fileExists(audioPath)) {
                playbackPosition = seekBar.getProgress();
                playedText.setText(AppUtils.formatDuration(playbackPosition));
            } else {
                playedText.setText(AppUtils.formatDuration(playbackPosition));
                seekBar.setProgress(0);
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            if (AppUtils.fileExists(audioPath)) {
                // Remembers whether audio was playing, so that releasing the bar knows whether to
                // resume.
                wasPlayingBeforeSeek = isPlaying();
                stopPlayback();
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);

                playbackPosition = seekBar.getProgress();
                playedText.setText(AppUtils.formatDuration(playbackPosition));
            } else {
                playedText.setText(AppUtils.formatDuration(playbackPosition));
                seekBar.setProgress(0);
            }
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            if (AppUtils.fileExists(audioPath)) {
                // If audio was playing, restarting from the dropped position resumes playback
                // there; otherwise only the position is stored for the next play.
                if (wasPlayingBeforeSeek) {
                    playbackPosition = seekBar.getProgress();
                    startPlayback();
                } else {
                    playbackPosition = seekBar.getProgress();
                    playedText.setText(AppUtils.formatDuration(playbackPosition));
                }
                playedText.setText(AppUtils.formatDuration(playbackPosition));
            } else {
                playedText.setText(AppUtils.formatDuration(playbackPosition));
                seekBar.setProgress(0);
            }
        }

    }

    /**
     * Downloads, converts and reports back as "ok" or "error"; any exception is kept in
     * downloadError.
     */
    final class DownloadAudioTask extends AsyncTask<String, String, String> {
        private Exception downloadError;

        private String downloadAudio(String... params) {
            try {
                // The downloaded file's path is converted into audioPath, so success means the
                // playable file sits where loadAndPlay looks for it.
                OpusConverter.convert(AppUtils.downloadAudio(params[0], params[1], params[2]).getAbsolutePath(),
                        AudioWithProgress.this.audioPath);
                return "ok";
            } catch (Exception e) {
                downloadError = e;
                return "error";
            }
        }

        @Override
        protected final String doInBackground(String... params) {
            return this.downloadAudio(params);
        }

        @Override
        protected final void onPostExecute(String result) {
            // A result of "ok" is still checked against the file system; a missing output shows
            // the storage error rather than playing.
            if (result.equals("ok")) {
                loadingBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                if (!AppUtils.fileExists(audioPath)) {
                    setKeepScreenOn(false);
                    MessageUtils.showMessage(context, getContext().getString(R.string.error_msg_sd_card));
                } else {
                    if (playRequired) {
                        loadAndPlay();
                    }
                }
            } else {
                setKeepScreenOn(false);
                loadingBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                // Removes whatever partial output the failed conversion may have left at
                // audioPath.
                AppUtils.deleteFile(audioPath);
                MessageUtils.showMessage(context, getContext().getString(R.string.error_msg_audio_download));
            }
        }

        @Override
        protected void onCancelled(String result) {
            setKeepScreenOn(false);
            MessageUtils.showMessage(getContext(), getResources().getString(R.string.string_check_internet_connection));
            loadingBar.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
            super.onCancelled(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setKeepScreenOn(true);
            // Cancelling here, before the background work starts, routes the task to onCancelled.
            if (!AppUtils.isNetworkAvailable(getContext())) {
                this.cancel(true);
            }
        }

    }
}
