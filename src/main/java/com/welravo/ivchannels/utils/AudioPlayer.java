package com.welravo.ivchannels.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one audio file at a time for all of the app's players, on Android's MediaPlayer: starting
 * a clip stops the one that plays. A paused clip is let go too; its player resumes it by playing
 * it again from the position it keeps. Positions and durations are in milliseconds.
 */
public final class AudioPlayer {

    /**
     * Playback events. The players name them differently: each implements the names it uses, and
     * each name hands on to the next by default. A clip that can't be played ends as a completed
     * one unless the player handles onError.
     */
    public interface AudioPlayerCallback {
        default void onStarted() {
            onStart();
        }

        default void onStart() {
            onPlaybackStarted();
        }

        default void onPlaybackStarted() {
            onPlay();
        }

        default void onPlay() {
        }

        default void onCompletion() {
            onCompleted();
        }

        default void onCompleted() {
            onComplete();
        }

        default void onComplete() {
        }

        default void onPaused() {
            onPause();
        }

        default void onPause() {
            onPlaybackPaused();
        }

        default void onPlaybackPaused() {
            onStop();
        }

        default void onStopped() {
            onPlaybackStopped();
        }

        default void onPlaybackStopped() {
            onStop();
        }

        default void onStop() {
        }

        default void onError() {
            onCompletion();
        }
    }

    /** The callback under the name that AppAudioPlayer gives it. */
    public interface PlaybackCallback extends AudioPlayerCallback {
    }

    private static AudioPlayer instance;

    private MediaPlayer player;
    private AudioPlayerCallback callback;
    private int position;

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Makes sure the shared player exists. */
    public static void init() {
        getInstance();
    }

    public static void prepare() {
        init();
    }

    public static boolean isPlaying() {
        MediaPlayer player = getInstance().player;
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Where the clip that plays is, or where the last one paused. */
    public static int getCurrentPosition() {
        AudioPlayer audioPlayer = getInstance();
        if (audioPlayer.player != null) {
            try {
                audioPlayer.position = audioPlayer.player.getCurrentPosition();
            } catch (IllegalStateException e) {
                // not started: the kept position stands
            }
        }
        return audioPlayer.position;
    }

    public int getPosition() {
        return getCurrentPosition();
    }

    /** The length of the file that the uri names, 0 when unreadable. */
    public static int getDuration(Uri uri, Context context) {
        return (int) AppUtils.getMediaDuration(uri.getPath());
    }

    /** Plays the file from positionMs, after stopping whatever plays. */
    public void play(String path, int positionMs, Context context, final AudioPlayerCallback callback) {
        stop();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            if (positionMs > 0) {
                mediaPlayer.seekTo(positionMs);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("AudioPlayer", "cannot play " + path, e);
            mediaPlayer.release();
            callback.onError();
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (release(mediaPlayer)) {
                    position = 0;
                    callback.onCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (release(mediaPlayer)) {
                    callback.onError();
                }
                return true;
            }
        });
        player = mediaPlayer;
        this.callback = callback;
        position = positionMs;
        mediaPlayer.start();
        callback.onStarted();
    }

    public void prepare(String path, int positionMs, Context context, PlaybackCallback callback) {
        play(path, positionMs, context, callback);
    }

    /** Pauses the clip that plays, keeping its position. */
    public void pause() {
        if (player != null) {
            getCurrentPosition();
            AudioPlayerCallback current = callback;
            if (release(player)) {
                current.onPaused();
            }
        }
    }

    public void stop() {
        if (player != null) {
            AudioPlayerCallback current = callback;
            if (release(player)) {
                position = 0;
                current.onStopped();
            }
        }
    }

    /** Lets the player go if it is the current one; whether it was. */
    private boolean release(MediaPlayer mediaPlayer) {
        if (mediaPlayer != player) {
            return false;
        }
        player = null;
        callback = null;
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            // never started or already ended
        }
        mediaPlayer.release();
        return true;
    }
}
