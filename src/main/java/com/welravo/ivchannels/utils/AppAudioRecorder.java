/*
 * Compound view that records audio to a file through the shared AudioRecorderEngine, shows elapsed
 * time against a maximum and fills a circular bar as time passes. prepare stores the file name and
 * listener and enables the button; a tap starts recording, and a later tap stops it once the
 * minimum length is reached. startRecording takes transient audio focus and a full wake lock and
 * readies the engine. It then posts elapsedUpdater every updateIntervalMs and autoStopTask at the
 * maximum length. The user stop, the automatic stop and abortRecording all pass through
 * stopRecorder, which cancels both tasks and gives back the focus and wake lock.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.welravo.components.AnimatedCircularIndicator;
import com.android.welravo.components.CircularProgressBar;
import com.android.welravo.components.ProgressAnimator;
import com.welravo.ivchannels.R;
import com.welravo.media.recorder.AudioRecorderEngine;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AppAudioRecorder extends LinearLayout {
    private Context context;
    FloatingActionButton recordButton;
    CircularProgressBar circularProgress;
    /**
     * Milliseconds since startTime as of the last tick. stopRecorder does not zero it, so
     * listeners receive the last measured value.
     */
    long elapsedMs;
    long startTime = 0;
    private int updateIntervalMs = 50;
    /**
     * Elapsed share of the maximum in whole degrees, from 0 to 360.
     */
    long progressDegrees = 0;
    AudioRecorderEngine recorder = null;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Read from resources in a field initializer, which runs after the LinearLayout constructor
     * has supplied resources. startRecording passes it back through setMaxRecordingTime.
     */
    int maxRecordingSec = getResources().getInteger(R.integer.max_recording_sec);
    String maxRecordingText =  AppUtils.formatDuration(maxRecordingSec * 1000);
    String fileName, outputPath = null;
    Handler handler = new Handler();
    private RecorderListener listener = null;
    View view;
    /**
     * Seconds of recording per bar unit, so the bar reaches 100 at the maximum length.
     */
    float durationScale = 0F;
    private Drawable micIcon =  AppUtils.getDrawable(getContext(), R.drawable.ic_mic_media_white_24dp);
    private Drawable stopIcon = AppUtils.getDrawable(getContext(), R.drawable.ic_stop_media_white_24dp);
    private AnimatedCircularIndicator indicator;
    private AnimationDrawable countdownAnimation = new AnimationDrawable();
    private AnimationDrawable currentAnimation = countdownAnimation;
    private int finalDelayMs = 2999;
    private int frameDurationMs = 1000;
    private TextView durationText;

    public AppAudioRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView(context);
    }

    public AppAudioRecorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initView(context);
    }

    private void initView(Context context) {
        view = inflate(context, R.layout.app_recorder_player_layout, this);
        circularProgress = (CircularProgressBar) view.findViewById(R.id.circularprogress_media);
        recordButton = (FloatingActionButton) view.findViewById(R.id.iv_play_pause_stop);
        durationText = (TextView) view.findViewById(R.id.tv_played_duration);
        indicator = (AnimatedCircularIndicator)view.findViewById(R.id.circularIndicator);
        circularProgress.setAnimationDuration(100);

        prepareCountdown();


        resetRecording(true);
        indicator.setVisibility(VISIBLE);

    }


    /**
     * Builds a one-shot animation of three text frames, 3, 2 and 1, each shown for
     * frameDurationMs. The frame count check keeps repeat calls from adding more frames.
     */
    private void prepareCountdown() {
        if (countdownAnimation != null && countdownAnimation.getNumberOfFrames() <= 0) {

            for (int i = 3; i > 0; i--) {
                TextDrawable drawable = new TextDrawable(context);
                drawable.setText(String.valueOf(i));
                countdownAnimation.addFrame(drawable, frameDurationMs);
            }

            countdownAnimation.setOneShot(true);
        }
    }

    private void resetDisplay() {
        setText(0);
        resetProgress();
    }

    private void resetProgress() {
        progressDegrees = 0;
        invalidate();
    }


    /**
     * An empty name leaves the button without a click listener and sends no onRecordingReady,
     * though the listener is still stored.
     */
    public final void prepare(String fileName, RecorderListener listener) {
        this.listener = listener;
        if (!TextUtils.isEmpty(fileName)) {
            this.fileName = fileName;

            setText(0);

            recordButton.setOnClickListener(clickListener);

            if (listener != null)
                listener.onRecordingReady();
        }
    }


    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_play_pause_stop:
                    // ignore further taps for a second
                    if (recordButton != null) {
                        recordButton.setOnClickListener(null);

                        recordButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (recordButton != null)
                                recordButton.setOnClickListener(clickListener);

                            }
                        }, 1000);

                    }

                    // A stop tap before AppUtils.MIN_RECORD_MS of elapsed time is ignored, though
                    // it still triggers the one-second block above.
                    if (!isRecording()) {
                        startRecording();
                    } else if (isRecording() && elapsedMs >= AppUtils.MIN_RECORD_MS) {
                        stopRecording();
                    }
            }
        }
    };

    private void startRecording() {
        recorder = AudioRecorderEngine.getInstance();

        // Transient audio focus is requested with no change listener, and stopRecorder gives it
        // back.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Any lock held from an earlier start is released before a new one replaces the reference.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        // Not reference counted, so the single release in stopRecorder frees it.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        outputPath = fileName;

        try {
            if (recorder != null) {
                // An engine not in the IDLE state is released and fetched again before reuse; a
                // failure to release is logged and ignored.
                if (recorder.state != AudioRecorderEngine.RecordState.IDLE)  {
                    try {
                        recorder.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    recorder = AudioRecorderEngine.getInstance();
                }
            } else {
                recorder = AudioRecorderEngine.getInstance();
            }

            // Setting the output file, prepare and start run in this order. Any exception along
            // the way aborts the recording, which deletes the file and reports the
            // recorder_force_release text. It then returns before any task is posted.
            recorder.setOutputFile(outputPath);

            recorder.prepare();

            recorder.start();

            // The start time is taken after start returns, and setMaxRecordingTime recomputes
            // durationScale and the maximum text.
            setStartRecordingTime(System.currentTimeMillis());
            setMaxRecordingTime(maxRecordingSec);

            showStopIcon();

            if(listener !=null)
                listener.onRecordingStarted();

        } catch (Exception e) {
            e.printStackTrace();
            abortRecording(context.getString(R.string.recorder_force_release));
            return;
        }

        // Example: a 60 s maximum schedules autoStopTask 60000 ms after the first tick is posted.
        int handlerTaskMs = maxRecordingSec * 1000;

        handler.postDelayed(elapsedUpdater, updateIntervalMs);
        handler.postDelayed(autoStopTask, handlerTaskMs);//stops the recording automatically at the maximum length.
    }

    private void showStopIcon() {
        if(recordButton!=null)
            recordButton.setImageDrawable(stopIcon);
    }

    private void showMicIcon() {
        if(recordButton!=null)
            recordButton.setImageDrawable(micIcon);
    }


    Runnable elapsedUpdater = new Runnable() {
        @Override
        public void run() {
            // Reposts itself first, so the loop runs until stopRecorder removes it. A zero maximum
            // skips the work below, whose long division by maxRecordingSec * 1000 would otherwise
            // throw.
            handler.postDelayed(elapsedUpdater, updateIntervalMs);

            if (maxRecordingSec != 0) {
                elapsedMs = System.currentTimeMillis() - startTime;

                // Example with a 60 s maximum: 15000 ms gives 15000 * 360 / 60000 = 90 degrees,
                // and the bar gets 15 / 0.6 = 25. Integer division keeps degrees at 0 for the
                // first 166 ms, so the bar is not moved until then.
                progressDegrees = (elapsedMs * 360) / (maxRecordingSec * 1000);

                if (progressDegrees > 0) {
                    float progress = 0;
                    try {
                        progress = (elapsedMs / 1000.0f) / durationScale;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    circularProgress.setProgressWithAnimation(progress);
                }

                DateFormat format = new SimpleDateFormat("mm:ss");
                // UTC keeps the local time zone offset out of a Date built from an elapsed count.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                setText(format.format(new Date(elapsedMs)));

                invalidate();
            }
        }
    };

    Runnable autoStopTask = new Runnable() {
        @Override
        public void run() {
            // Runs at the maximum length: stops the engine, then reports the output path with the
            // last measured elapsedMs.
            stopRecorder();

            if (listener != null) {
                listener.onMaxDurationReached(outputPath, elapsedMs);
            }
        }
    };

    public final void startRecordingTo(String fileName) {
        // An empty name falls back to aud_ plus the current time in milliseconds with a .wav
        // extension. The listener set by prepare is kept.
        this.fileName = TextUtils.isEmpty(fileName) ? "aud_" + System.currentTimeMillis() + ".wav" : fileName;

        startRecording();
    }

    public final void resetRecording(boolean animate) {
        // animate chooses animateReset over clear.
        if (circularProgress != null && animate)
            circularProgress.animateReset();
        else
            circularProgress.clear();

        elapsedMs = 0;

        setText(0);

        showMicIcon();
    }

    public final boolean isRecording() {
        // True only while the engine reports RECORDING; a null engine or null state counts as not
        // recording.
        return recorder != null && recorder.state != null
                && recorder.state == AudioRecorderEngine.RecordState.RECORDING;
    }

    public CircularProgressBar getCircularProgressBar() {
        return circularProgress;
    }

    public long getElapsedMs() {
        return elapsedMs;
    }

    public long getProgress() {
        return progressDegrees;
    }

    public View getRecordButton() {
        return recordButton;
    }

    public final void stopRecording() {
        stopRecorder();

        showMicIcon();

        // The bar is filled to 100 with 500 as the duration argument. onRecordingFinished fires
        // only once that animation ends.
        circularProgress.animateProgress(100, 500, new ProgressAnimator.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                if (listener != null) {
                    listener.onRecordingFinished(outputPath, elapsedMs);
                }
            }
        });
    }

    public final void abortRecording(String message) {
        // The recorder is stopped first because deleteFile refuses to delete while isRecording is
        // true.
        stopRecorder();

        deleteFile(fileName);

        resetRecording(true);

        if (listener != null) {
            listener.onRecordingAborted(message);
        }
    }

    final void stopRecorder() {
        // The engine is paused, stopped and released in that order. Both posted tasks are then
        // removed, so no tick or automatic stop fires afterward.
        if (recorder != null) {
            recorder.pause();
            recorder.stop();
            recorder.release();

            handler.removeCallbacks(elapsedUpdater);
            handler.removeCallbacks(autoStopTask);

            resetProgress();
            resetDisplay();
        }

        // Audio focus and the wake lock are given back even when no engine was ever created.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);

        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Returns false for an empty path or while recording; otherwise returns the result of
     * File.delete, which is false if nothing was deleted.
     */
    final boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path))
            return false;

        if (!isRecording()) {
            File file = new File(path);

            return file.delete();
        }

        return false;
    }

    public void setMaxRecordingTime(int sec) {
        maxRecordingSec = sec;
        maxRecordingText = AppUtils.formatDuration(maxRecordingSec * 1000);

        try {
            // Example: 60 s gives 60000 / 100000 = 0.6 seconds per bar unit, so the bar reaches
            // 100 at the limit.
            durationScale = (sec * 1000f) / (100 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        invalidate();
    }

    public void setStartRecordingTime(long ms) {
        startTime = ms;
    }


    public void setText(final String text) {
        // Every duration display gets the maximum appended after a slash.
        durationText.setText(text + " / " +
                maxRecordingText);
    }

    public interface RecorderListener {
        public void onRecordingStarted();

        public void onRecordingAborted(String message);

        public void onRecordingFinished(String fileName, long duration);

        public void onRecordingReady();

        public void onMaxDurationReached(String fileName, long duration);
    }

    /**
     * Formats the given count with AppUtils.formatDuration before the maximum is appended.
     */
    public void setText(int elapsedSeconds) {
        setText(AppUtils.formatDuration(elapsedSeconds));
    }

}
