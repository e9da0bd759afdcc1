/*
 * A compound view that records audio when tapped and fills a circular progress ring with the
 * elapsed recording time. It can also show playback progress of the shared AudioPlayer. A click
 * starts the AudioRecorderEngine singleton and takes audio focus and a wake lock. Two runnables on
 * the instance handler then update the ring every tick and stop at the maximum time. A second
 * click stops early once the minimum duration has passed, and results go out through the
 * RecorderListener. Playback progress uses a static handler and runnable shared by every instance,
 * cleared again by stopProgressUpdates.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.welravo.components.CircularProgressBar;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.LSCModel;
import com.welravo.media.listener.RecorderListener;
import com.welravo.media.recorder.AudioRecorderEngine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RecorderWithCircularProgress extends LinearLayout implements View.OnClickListener {

    /**
     * Static, so one handler serves every instance. progressUpdater creates it lazily, and
     * stopProgressUpdates sets it back to null.
     */
    private static Handler progressHandler;
    private static boolean initialized = true;
    /**
     * Static and public; resetPlayback clears it to null.
     */
    public static LSCModel currentComment;
    /**
     * Static record of the progress runnable last posted; stopProgressUpdates nulls it together
     * with progressHandler.
     */
    private static Runnable pendingProgressTask;
    long startRecordingTime = 0;
    int totalPlayDuration;
    private Context context;
    private String outputPathLocal, outputPath, blogCommentVbcUri;
    private Long bloggerActivityId, bloggerId, blogId;
    private int commentsDurationMs;
    private boolean micPosition = false;
    private int progressSeconds = 0;
    /**
     * Delay in milliseconds between timerUpdater ticks while recording.
     */
    private int progressIntervalMs = 50;
    /**
     * Elapsed recording time as degrees of a full 360 circle, computed by timerUpdater.
     */
    long progress = 0;
    private String text = "";
    private String[] textLines = new String[0];
    AudioRecorderEngine recorder = null;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Maximum recording length in seconds. onClick multiplies it by 1000 to schedule stopTask.
     */
    int maxRecordingTime = getResources().getInteger(R.integer.max_recording_sec);
    String outputFile = null;
    /**
     * Instance handler for the recording runnables, separate from the static playback handler.
     */
    Handler handler = new Handler();
    RecorderListener recorderListener = null;
    CircularProgressBar progressBar;
    int playedDurationInSeconds = 0;
    private float progressWidth = getResources().getDimension(R.dimen.circular_progress_width);
    private float progressHeight = getResources().getDimension(R.dimen.circular_progress_width);
    View rootView;
    public ImageView playPauseButton;
    private ProgressBar loadingBar;
    private TextView durationText;
    LSCModel lscComment = null;
    private boolean isRecording = false;

    /**
     * Inflates the layout, sizes the ring from a dimension resource and scales the icon, loading
     * bar and text to it. It then registers the view as its own click listener.
     */
    public RecorderWithCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        rootView = inflate(context, R.layout.audio_circular_progress_layout, this);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.circularprogress_media);

        playPauseButton = (ImageView) rootView.findViewById(R.id.iv_play_pause);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        durationText = (TextView) rootView.findViewById(R.id.tv_played_duration);

        ViewGroup.LayoutParams parms = progressBar.getLayoutParams();

        int width = (int) progressWidth;
        int height = (int) progressHeight;
        parms.width = width;
        parms.height = height;
        progressBar.setLayoutParams(parms);

        try {
            // The stroke is one 25th of the ring width, and the background stroke is 2 px wider.
            // For example, 100 px gives strokes of 4 and 6 px.
            progressBar.setProgressBarWidth(progressWidth / 25);
            progressBar.setBackgroundProgressBarWidth((progressWidth / 25) + 2);
        } catch (Exception e) {
            progressBar.setProgressBarWidth(2f);
            progressBar.setBackgroundProgressBarWidth(4f);
        }

        // Inner icons take a smaller share of larger progress circles
        if (progressWidth + progressHeight > 200) {

            // For example, a 120 px ring sums to 240, so its icons become 24 px. A 90 px ring sums
            // to 180, so its icons become 22 px (integer division by 4).
            width = width / 5;
            height = height / 5;

        } else {
            width = width / 4;
            height = height / 4;
        }

        ViewGroup.LayoutParams buttonParams = playPauseButton.getLayoutParams();

        buttonParams.width = width;
        buttonParams.height = height;
        playPauseButton.setLayoutParams(buttonParams);

        ViewGroup.LayoutParams loadingParams = loadingBar.getLayoutParams();

        loadingParams.width = width;
        loadingParams.height = height;
        loadingBar.setLayoutParams(loadingParams);

        try {
            // The text size is a third of the icon size, so a 24 px icon gives size 8.
            durationText.setTextSize(width / 3);
        } catch (Exception e) {
            durationText.setTextSize(8f);
        }

        progressBar.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        progressBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        playPauseButton.setVisibility(GONE);

        durationText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        progressBar.reset();

        // Elapsed time starts at zero; stopRecording does not reset it again.
        currentDurationMs = 0;
        durationText.setText(AppUtils.formatDuration(0));
        // a tap on the view starts the recording, and stops it
        setOnClickListener(this);


    }

    /**
     * Delegates to the AudioPlayer singleton, so the result reflects whatever that player is
     * playing.
     */
    public static boolean isPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }

    /**
     * Removes the playback runnable from the shared handler and drops both statics, so the next
     * progressUpdater run creates a new handler.
     */
    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);
        }
        pendingProgressTask = null;
        progressHandler = null;
    }

    private void resetProgress() {
        progressSeconds = 0;
        progress = 0;
        invalidate();
    }


    /**
     * True only when an engine exists and its state is RECORDING. A released or idle engine counts
     * as inactive, so onClick starts a new recording.
     */
    private boolean isRecorderActive() {
        return recorder != null && recorder.state != null && recorder.state == AudioRecorderEngine.RecordState.RECORDING;
    }

    /**
     * Tears down a recording and also serves as the cleanup path when starting one fails in
     * onClick.
     */
    private void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            // Both runnables are cancelled so no tick or max-duration stop fires after a manual
            // stop.
            handler.removeCallbacks(timerUpdater);
            handler.removeCallbacks(stopTask);

            setMicPosition(false);
            resetProgress();
            this.invalidate();
        }
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        resetRecordingState();
    }

    private void resetRecordingState() {
        isRecording = false;
        AppUtils.setRecordingState(playPauseButton, false);
    }

    /**
     * Stops the shared player and returns the ring and text to the unplayed state showing the
     * total duration. It returns 0 in every case.
     */
    public final int resetPlayback() {
        setKeepScreenOn(false);
        stopProgressUpdates();
        AudioPlayer.getInstance().stop();
        playedDurationInSeconds = 0;
        currentComment = null;
        durationText.setText(AppUtils.formatDuration(totalPlayDuration));
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);

        try {
            // With totalPlayDuration at zero the division throws, and the bar keeps its previous
            // progress.
            progressBar.setProgress(playedDurationInSeconds * 100 / totalPlayDuration);
        } catch (ArithmeticException a) {
        }


        return 0;
    }

    /**
     * Updated by timerUpdater, so after a stop it still holds the last elapsed time.
     */
    public long getElapsedMs() {
        return currentDurationMs;
    }

    public int getPlayedDurationInSeconds() {
        return playedDurationInSeconds;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Toggles recording. When no recording is active it starts one; otherwise it stops only if the
     * minimum duration has passed.
     */
    @Override
    public void onClick(View v) {
        if (!isRecorderActive()) {
            recorder = AudioRecorderEngine.getInstance();
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // The lock is not reference counted, so the single release in stopRecording frees it
            // however often acquire ran.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();

            // Audio is written to the path last passed to setOutputPath, not the one from
            // setAudioPath or setLscComment.
            outputFile = outputPath;

            try {
                if (recorder == null) {
                    recorder = AudioRecorderEngine.getInstance();
                } else {
                    // An engine left in a non-idle state is released and fetched again before it
                    // is configured.
                    if (recorder.state != AudioRecorderEngine.RecordState.IDLE) {
                        try {
                            recorder.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        recorder = AudioRecorderEngine.getInstance();
                    }
                }

                recorder.setOutputFile(outputFile);

                recorder.prepare();
                recorder.start();

                setStartRecordingTime(System.currentTimeMillis());
                setMaxRecordingTime(maxRecordingTime);

                // The listener must be set beforehand. A failure here lands in the catch below and
                // undoes the start.
                recorderListener.onRecordingStarted();

                isRecording = true;
                playPauseButton.setImageResource(R.drawable.ic_stop_white_24px);
                AppUtils.setRecordingState(playPauseButton, true);
            } catch (Exception e) {
                e.printStackTrace();
                stopRecording();
                return;
            }

            int maxRecordingTimeMs = maxRecordingTime * 1000;
            // The first tick comes after one interval, and the forced stop comes after the full
            // maximum time in milliseconds.
            handler.postDelayed(timerUpdater, progressIntervalMs);
            handler.postDelayed(stopTask, maxRecordingTimeMs);
        } else {
            // Clicks before the minimum duration are ignored, and recording continues.
            if (isRecorderActive() && currentDurationMs >= AppUtils.MIN_RECORDING_DURATION_MS) {
                stopRecording();
                recorderListener.onRecordingStopped(outputFile);
            }
        }
    }

    public void setAudioPath(String path) {
        outputPathLocal = path;
    }

    public void setCircularRecorderListener(RecorderListener listener) {
        this.recorderListener = listener;
    }

    // Updates the playback progress and reschedules itself on the shared handler while playing
    private Runnable progressUpdater = new Runnable() {
        public final void run() {

            try {
                // The percentage played, for example 15 of 60 seconds gives 25. A zero total
                // throws and is ignored.
                progressBar.setProgress(playedDurationInSeconds * 100 / totalPlayDuration);
            } catch (ArithmeticException a) {
            }

            //This is the last run, so quit from here.
            if (playedDurationInSeconds >= totalPlayDuration || !isPlaying()) {
                resetPlayback();
                return;
            }

            durationText.setText(AppUtils.formatDuration(playedDurationInSeconds));
            lscComment.setCommentPlayDuration(playedDurationInSeconds);

            // Created lazily because stopProgressUpdates nulls the shared handler.
            if (progressHandler == null) {
                progressHandler = new Handler();
            }

            if (null != playPauseButton) {
                playPauseButton.setImageResource(R.drawable.ic_pause_white_24px);
            }

            progressHandler.post(progressUpdater);
            if (pendingProgressTask == null) {
                pendingProgressTask = progressUpdater;
            }

            // The position is read after reposting, so the next run displays it.
            playedDurationInSeconds = (AudioPlayer.getInstance().getCurrentPosition());
        }
    };

    /**
     * Runs while recording. It derives the elapsed time from startRecordingTime and shows it on
     * the ring and as mm:ss text.
     */
    Runnable timerUpdater = new Runnable() {
        public final void run() {
            // Reschedules itself first, so ticking continues until stopRecording removes the
            // callback.
            handler.postDelayed(timerUpdater, progressIntervalMs);
            // A zero maximum skips the update, which would otherwise divide by zero.
            if (maxRecordingTime != 0) {
                currentDurationMs = System.currentTimeMillis() - startRecordingTime;
                // For example, 15000 ms elapsed of a 60 s maximum gives 15000*360/60000 = 90
                // degrees.
                progress = (currentDurationMs * 360) / (maxRecordingTime * 1000);

                if (progress > 0) {
                    Float newProgress = ((float) (progress * 100 / maxRecordingTime)) / 3.033f;
                    progressBar.setProgress(0.33f + newProgress);
                }

                Date msInDate = new Date(currentDurationMs);
                // UTC keeps the local offset out of the elapsed time, so 75000 ms formats as
                // 01:15.
                DateFormat sdf = new SimpleDateFormat("mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String time = sdf.format(msInDate);
                setText(time);
                invalidate();
            }
        }
    };
    long currentDurationMs;

    // Stops the recording once the maximum recording time has elapsed
    Runnable stopTask = new Runnable() {
        // Posted by onClick for the maximum time. Manual stops cancel it through stopRecording.
        public final void run() {
            stopRecording();
            recorderListener.onMaxDurationReached(outputFile);
        }
    };

    /**
     * Copies the comment's fields and overwrites any path set by setAudioPath.
     */
    public void setLscComment(LSCModel lscComment) {
        this.lscComment = lscComment;
        blogCommentVbcUri = this.lscComment.getBlogCommentVbcUri();
        outputPathLocal = this.lscComment.getBlogCommentVbcLocalUri();
        // The comment duration is converted from seconds to milliseconds, so 12 becomes 12000.
        commentsDurationMs = this.lscComment.getCommentsDuration() * 1000;
        bloggerActivityId = this.lscComment.getBloggerActivityId();
        bloggerId = this.lscComment.getBloggerId();
        blogId = this.lscComment.getBlogId();

    }

    public void setMaxRecordingTime(int maxRecordingTime) {
        this.maxRecordingTime = maxRecordingTime;
        this.invalidate();
    }

    public void setMicPosition(Boolean micPosition) {
        this.micPosition = micPosition;
    }

    /**
     * Null or empty paths are ignored, and the previous path is kept.
     */
    public void setOutputPath(String outputPath) {
        if (!TextUtils.isEmpty(outputPath)) {
            this.outputPath = outputPath;
        }
    }

    public void setStartRecordingTime(long time) {
        this.startRecordingTime = time;
    }

    /**
     * Also keeps the text split on newlines in textLines.
     */
    public void setText(String text) {
        this.text = text;
        this.textLines = this.text.split("\n");
        durationText.setText(text);
    }

    /**
     * Shows the total and the play icon, sets the ring from the seconds already played, and halts
     * any running progress updates. A zero duration leaves the ring unchanged.
     */
    public void setTotalPlayDuration(int duration) {
        totalPlayDuration = duration;
        durationText.setText(AppUtils.formatDuration(duration));
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24px);

        try {
            progressBar.setProgress(playedDurationInSeconds * 100 / duration);
        } catch (ArithmeticException a) {
        }
        stopProgressUpdates();

        this.invalidate();
    }
}
