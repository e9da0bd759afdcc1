/*
 * A composite view that inflates one layout holding a recorder and a player, and shows only one of
 * them at a time. Recorder events and player events are both forwarded to a single
 * RecorderPlayerListener when one is set. When recording finishes or reaches its maximum duration,
 * the view switches to the player, loaded with the recorded file. A "record again" request from
 * the player runs the other way: it deletes that file, shows the recorder again, animates its
 * progress ring and then clicks the record button to start a new take.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.welravo.components.CircularProgressBar;
import com.android.welravo.components.ProgressAnimator;
import com.welravo.ivchannels.R;

public class AppAudioRecorderPlayer extends LinearLayout {
    Context context;
    AppAudioRecorder audioRecorder;
    AppAudioPlayer audioPlayer;
    String audioPath;
    RecorderPlayerListener listener;
    private View controllerView;
    /**
     * Forwards each player event to the outer listener, if one is set; only onRecordAgain also
     * changes this view's state.
     */
    private AppAudioPlayer.PlayerListener playerListener = new AppAudioPlayer.PlayerListener() {
        @Override
        public void onSourceSet() {
            if (listener != null) {
                listener.onPlaybackReady();
            }
        }

        @Override
        public void onPlay() {
            if (listener != null) {
                listener.onPlaybackStarted();
            }
        }

        @Override
        public void onStop() {
            if (listener != null) {
                listener.onPlaybackPaused();
            }
        }

        @Override
        public void onComplete() {
            if (AppAudioRecorderPlayer.this.listener != null) {
                listener.onPlaybackCompleted();
            }
        }

        // Discards the recorded file, switches back to the recorder and restarts recording
        // once the progress animation has finished.
        @Override
        public void onRecordAgain() {
            if (AppAudioRecorderPlayer.this.listener != null) {
                AppAudioRecorderPlayer.this.listener.onRecordAgain();
            }
            if (audioRecorder != null && audioPlayer != null) {
                // Copies the player's progress onto the recorder's ring, so the ring animates from
                // where playback stood rather than jumping to it.
                audioRecorder.getCircularProgressBar().setProgress(audioPlayer.getProgress());
            }

            // resetRequired is false here, so the recorder is not reset and keeps the progress
            // value copied above; it is prepared with the old path.
            switchMode(audioPath, 0, Mode.RECORDER, false);
            // The file is deleted after the recorder has been prepared with its path, and before
            // any new recording starts.
            AppUtils.deleteFile(audioPath);

            try {
                if (audioRecorder != null) {
                    CircularProgressBar circularProgressBar = audioRecorder.getCircularProgressBar();
                    // Animates from the ring's current value with a duration argument of 500; the
                    // discard notice and the record click wait for the animation to end.
                    circularProgressBar.animateProgress(circularProgressBar.progress, 500, new ProgressAnimator.AnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            if (AppAudioRecorderPlayer.this.listener != null) {
                                AppAudioRecorderPlayer.this.listener.onRecordingDiscarded();
                            }
                            if (audioRecorder != null) {
                                audioRecorder.getRecordButton().performClick();
                            }
                        }
                    });
                }

            } catch (Exception e) {
                // If starting the animation throws, the same two steps run at once, so the caller
                // still gets onRecordingDiscarded and recording still restarts.
                if (AppAudioRecorderPlayer.this.listener!= null) {
                    AppAudioRecorderPlayer.this.listener.onRecordingDiscarded();
                }
                if (audioRecorder != null) {
                    audioRecorder.getRecordButton().performClick();
                }
            }
        }

    };

    /**
     * Forwards recorder events outward; a normal finish and a maximum-duration stop both hand the
     * file to the player.
     */
    private AppAudioRecorder.RecorderListener recorderListener = new AppAudioRecorder.RecorderListener() {
        @Override
        public void onRecordingStarted() {
            if (listener != null) {
                listener.onRecordingStarted();
            }
        }

        @Override
        public void onRecordingAborted(String message) {
            if (listener != null) {
                listener.onRecordingAborted(message);
            }
        }

        @Override
        public void onRecordingFinished(String recordedAudioPath, long playDuration) {
            if (listener != null) {
                listener.onRecordStopped(recordedAudioPath, playDuration);
            }

            // The listener hears about the stop first, and only then does the view swap to the
            // player, loaded with the new file and its duration.
            switchModeAndReset(recordedAudioPath, playDuration, Mode.PLAYER);
        }

        @Override
        public void onRecordingReady() {
            if (listener != null) {
                listener.onRecorderReady();
            }
        }

        @Override
        public void onMaxDurationReached(String recordedAudioPath, long playDuration) {
            if (listener != null) {
                listener.onMaxDurationReached(recordedAudioPath, playDuration);
            }

            switchModeAndReset(recordedAudioPath, playDuration, Mode.PLAYER);
        }

    };

    public AppAudioRecorderPlayer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    public AppAudioRecorderPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the layout and returns this view, so the two
        // lookups below search its own children.
        controllerView = LinearLayout.inflate(context, R.layout.app_audio_recorder_player_controller_layout, this);
        audioPlayer = (AppAudioPlayer) controllerView.findViewById(R.id.app_audio_play);
        audioRecorder = (AppAudioRecorder) controllerView.findViewById(R.id.app_audio_recorder);
    }

    /**
     * Any mode other than RECORDER selects the player. resetRequired only affects the recorder
     * branch, because the player is reset on every switch.
     */
    private void switchMode(String audioPath, long playDuration, int mode, boolean resetRequired) {
        if (mode == Mode.RECORDER) {
            // Hidden views use INVISIBLE rather than GONE, so both children keep their layout
            // space and the container does not change size when switching.
            setRecorderVisibility(true);
            setPlayerVisibility(false);
            if (audioRecorder != null) {
                if (resetRequired) {
                    audioRecorder.resetRecording(true);
                }
                audioRecorder.prepare(audioPath, recorderListener);
            }
        } else {
            setPlayerVisibility(true);
            setRecorderVisibility(false);
            if (audioPlayer != null) {
                audioPlayer.reset(true, true);
                // The long duration is narrowed to int; values above Integer.MAX_VALUE would wrap.
                audioPlayer.setSource(audioPath, (int) playDuration, playerListener);
            }
        }
    }

    /** Shows the recorder (or the player) for the file at audioPath, keeping the recorder's display. */
    final void loadAudio(String audioPath, long playDuration, int mode) {
        switchMode(audioPath, playDuration, mode, false);
    }

    /**
     * Differs from loadAudio only in recorder mode, where it clears the previous recording before
     * preparing again; in player mode the two behave the same.
     */
    final void switchModeAndReset(String audioPath, long playDuration, int mode) {
        this.switchMode(audioPath, playDuration, mode, true);
    }

    public AppAudioPlayer getAppAudioPlayer() {
        return audioPlayer;
    }

    public AppAudioRecorder getAppAudioRecorder() {
        return audioRecorder;
    }

    void setPlayerVisibility(boolean visible) {
        if (audioPlayer != null) {
            audioPlayer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    void setRecorderVisibility(boolean visible) {
        if (audioRecorder != null) {
            audioRecorder.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Callbacks relayed from the inner recorder and player. onRecordStopped and
     * onMaxDurationReached receive the file path and duration before the view switches to the
     * player.
     */
    public interface RecorderPlayerListener {

        void onAttached();

        void onRecorderReady();

        void onRecordStopped(String filePath, long duration);

        void onMaxDurationReached(String filePath, long duration);

        void onRecordingAborted(String message);

        void onRecordingStarted();

        void onRecordAgain();

        void onPlaybackReady();

        void onPlaybackStarted();

        void onPlaybackPaused();

        void onPlaybackCompleted();

        void onRecordingDiscarded();
    }

    /**
     * Plain int constants for switchMode.
     */
    static final class Mode {
        public static final int RECORDER = 1;
        public static final int PLAYER = 2;
        private static final int[] MODES = {RECORDER, PLAYER};

        protected Mode() {
        }
    }
}
