/*
 * Compound view that plays one audio file through the shared AudioPlayer singleton and shows the
 * position on a circular bar and as played/total text. setSource stores the path, length and
 * listener and wires the button and the record-again text. A button tap prepares playback through
 * init, whose callbacks drive the icon, the screen-on flag and the listener. While playing,
 * progressUpdater reposts itself every updateIntervalMs and reads the player position into
 * playedDuration. The bar value is that position in seconds divided by durationScale, so the full
 * length maps to resetValue.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.welravo.components.CircularProgressBar;
import com.welravo.ivchannels.R;

//Plays an audio file and shows its progress on a circular bar.
public class AppAudioPlayer extends LinearLayout {
    ProgressBar loadingBar;
    View view;
    /**
     * Current position. updateProgress divides it by 1000 to get seconds, so it is held in
     * milliseconds.
     */
    int playedDuration = 0;
    int totalDuration = 0;
    String totalDurationText;
    /**
     * Seconds of audio per unit of bar progress, set by setTotalPlayDuration; it stays 0 until a
     * duration is set.
     */
    float durationScale = 0;
    public FloatingActionButton playPauseButton;
    /**
     * Created lazily when the update loop starts, and set back to null by stopProgressUpdates.
     */
    Handler handler = null;
    int updateIntervalMs = 50;

    /**
     * Field initializers run after the LinearLayout constructor, so getContext already returns the
     * context here.
     */
    Drawable playIcon = AppUtils.getDrawable(getContext(), R.drawable.ic_play_media_white_24dp);
    Drawable pauseIcon =  AppUtils.getDrawable(getContext(), R.drawable.ic_pause_media_white_24dp);

    /**
     * Bar value that stands for the full duration.
     */
    private final int resetValue = 100;
    private CircularProgressBar circularProgress;
    private TextView playedDurationView;
    private TextView recordMessageView;
    String audioPath;
    Context context;
    PlayerListener listener;

    public AppAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public AppAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        view = inflate(context, R.layout.app_recorder_player_layout, this);
        circularProgress = (CircularProgressBar) view.findViewById(R.id.circularprogress_media);
        playPauseButton = (FloatingActionButton) view.findViewById(R.id.iv_play_pause_stop);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        playedDurationView = (TextView) view.findViewById(R.id.tv_played_duration);
        recordMessageView = (TextView) view.findViewById(R.id.tv_record_message);

        circularProgress.setResetValue(resetValue);
        circularProgress.setAnimationDuration(100);

        // Starts from a zero position with the bar reset through animateReset, then shows the play
        // icon and the record message.
        reset(true, true);

        resetPlayIcon();
    }

    /**
     * Example: a 30000 ms file gives durationScale 0.3, so at 15000 ms played the bar gets 15 /
     * 0.3 = 50, half of resetValue. While durationScale is still 0, the float division gives NaN
     * at 0 ms or infinity otherwise, rather than throwing.
     */
    private void updateProgress(boolean animate) {
        float progress = 0;
        if (circularProgress == null)
            return;

        try {
            progress = (playedDuration / 1000.0f) / durationScale;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (circularProgress != null) {
            if (animate)
                circularProgress.setProgressWithAnimation(progress);
            else
                circularProgress.setProgress(progress);
        }
    }

    public static boolean isAudioPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }

    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            updateProgress(true);

            // The next tick is posted before the position is read, and the text shows the previous
            // tick's value, so both lag the player by up to one interval. Once the end is reached
            // or the player is no longer playing, the loop ends by pausing playback and posting
            // nothing.
            if (playedDuration < totalDuration && isAudioPlaying()) {
                setText(playedDuration);

                if (handler == null)
                    handler = new Handler();

                handler.postDelayed(progressUpdater, updateIntervalMs);

                playedDuration = AudioPlayer.getInstance().getPosition();
            } else {
                pausePlayback();
            }
        }
    };

    /**
     * The total duration is stored even for an empty path. In that case the method returns before
     * any click listener is attached, so the controls stay inert and onSourceSet is not sent.
     */
    public final void setSource(String audioPath, int duration, PlayerListener listener) {
        this.listener = listener;
        this.audioPath = audioPath;

        setTotalPlayDuration(duration);

        if (!AppUtils.isNotEmpty(this.audioPath))
            return;

        // With playedDuration at 0, this shows only the total text.
        setText(playedDuration);

        playPauseButton.setOnClickListener(clickListener);
        recordMessageView.setOnClickListener(clickListener);

        if (listener != null)
            listener.onSourceSet();
    }

    /**
     * Stops the update loop and zeros the position. The bar is touched only when animationLess is
     * true, with invalidate choosing animateReset over reset.
     */
    public final void reset(boolean animationLess, boolean invalidate) {
        stopProgressUpdates();

        playedDuration = 0;

        setText(playedDuration);

        if (circularProgress != null && animationLess) {
            if (invalidate) {
                circularProgress.animateReset();
            } else {
                circularProgress.reset();
            }
        }
    }

    private OnClickListener clickListener  = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_play_pause_stop:
                    // A tap while playing stops playback. Otherwise it prepares the stored path
                    // afresh, passing the current playedDuration to prepare.
                    if (AudioPlayer.getInstance().isPlaying()) {
                        stopPlayback();
                    } else if (AppUtils.isNotEmpty(audioPath)) {
                        init(audioPath);
                    }
                    break;

                case R.id.tv_record_message:
                    pausePlayback();
                    // Passes false so the bar is left alone here; it is cleared below, after the
                    // listener hears onRecordAgain.
                    reset(false, false);
                    if (listener != null)
                        listener.onRecordAgain();
                    if(circularProgress!=null)
                        circularProgress.clear();
                    break;
            }
        }
    };

    public CircularProgressBar getCircularProgressBar() {
        return circularProgress;
    }

    /**
     * Returns the raw playedDuration field, the same value that updateProgress divides by 1000.
     */
    public int getPlayedDurationInSeconds() {
        return playedDuration;
    }

    public float getProgress() {
        if (circularProgress != null) {
            return circularProgress.getProgress();
        }

        return 0;
    }

    /**
     * Acts on the shared singleton, so it pauses whatever the AudioPlayer is playing, not only
     * this view's file.
     */
    public static void pausePlayback() {
        AudioPlayer.getInstance().pause();
    }

    /**
     * Removes any pending tick and drops the handler, so the next onPlay creates a new one.
     */
    final void stopProgressUpdates() {
        if (handler != null)
            handler.removeCallbacks(progressUpdater);
        handler = null;
    }

    final void resetPlayIcon() {
        // Clears the keep-screen-on flag that onPlay sets.
        setKeepScreenOn(false);

        if (playPauseButton != null)
            playPauseButton.setImageDrawable(playIcon);
        showRecordMessage();
    }

    final void showRecordMessage() {
        if (recordMessageView != null && recordMessageView.getVisibility() != View.VISIBLE)
            recordMessageView.setVisibility(View.VISIBLE);
    }

    public static void stopPlayback() {
        AudioPlayer.getInstance().stop();
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    private void init(final String audioPath) {
        if (!AppUtils.isNotEmpty(audioPath)) {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            return;
        }

        setAudioPath(audioPath);

        loadingBar.setVisibility(GONE);

        playPauseButton.setVisibility(View.VISIBLE);

        // The total is re-read from the file itself, replacing the duration given to setSource.
        setTotalPlayDuration(AudioPlayer.getInstance().getDuration(Uri.parse(audioPath), context));

        AudioPlayer.getInstance().prepare(audioPath, playedDuration, context, new AudioPlayer.PlaybackCallback() {

            @Override
            public void onComplete() {

                // Playback ended: shows the play icon, zeros the position and resets the bar
                // without animation, then notifies the listener.
                resetPlayIcon();
                reset(true, false);

                if (listener != null)
                    listener.onComplete();
            }

            @Override
            public void onPlay() {
                // Starts the progress loop one interval after playback begins.
                if (handler == null)
                    handler = new Handler();

                handler.postDelayed(progressUpdater, updateIntervalMs);

                setKeepScreenOn(true);
                if (playPauseButton != null)
                    playPauseButton.setImageDrawable(pauseIcon);
                if (listener != null)
                    listener.onPlay();
            }

            @Override
            public void onStop() {
                // Keeps playedDuration, so the text and bar freeze at the stopped position and the
                // next tap passes that position to prepare.
                stopProgressUpdates();

                setText(playedDuration);
                updateProgress(false);

                setKeepScreenOn(false);
                if (playPauseButton != null)
                    playPauseButton.setImageDrawable(playIcon);

                showRecordMessage();

                if (listener != null)
                    listener.onStop();
            }

            @Override
            public void onError() {
                // On error the position is zeroed and the bar animates back, with no listener
                // call.
                resetPlayIcon();
                reset(true, true);
            }
        });
    }

    public void setText(final String text) {
        if (playedDurationView != null)
            playedDurationView.setText(text);
    }

    public void setText(int playedDuration) {
        // A position of 0 or less shows only the total; otherwise both formatted values are joined
        // with a slash.
        setText(playedDuration > 0 ? AppUtils.formatDuration(playedDuration) + " / " + totalDurationText : totalDurationText);
    }

    public void setTotalPlayDuration(int durationMs) {
        // Example: 30000 ms gives 30000 / 100000 = 0.3 seconds per bar unit.
        totalDuration = durationMs;
        totalDurationText = AppUtils.formatDuration(durationMs);

        try {
            // progress runs from 0 to resetValue over the whole duration
            durationScale = durationMs / (resetValue * 1000f);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Notifications raised by setSource, by the playback callbacks in init and by the record-again
     * tap.
     */
    public interface PlayerListener {
        public void onSourceSet();

        public void onPlay();

        public void onStop();

        public void onComplete();

        public void onRecordAgain();
    }
}
