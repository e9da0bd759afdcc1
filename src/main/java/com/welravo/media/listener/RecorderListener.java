package com.welravo.media.listener;

/**
 * Hears what a recorder view does with a recording. The views and their hosts name the events
 * differently: a host implements the names it uses, and each name hands on to the next by default
 * (start, cancel, stop and save, the maximum length reached).
 */
public interface RecorderListener {

    default void onStart() {
        onRecordingStarted();
    }

    default void onRecordingStarted() {
    }

    default void onCancel() {
        onRecordingCancelled();
    }

    default void onRecordingCancelled() {
    }

    default void onRecordingStopped(String filePath) {
        onRecordingFinished(filePath);
    }

    default void onRecordingFinished(String filePath) {
        onComplete(filePath);
    }

    default void onMaxDurationReached(String filePath) {
        onRecordingSaved(filePath);
    }

    default void onRecordingSaved(String filePath) {
        onComplete(filePath);
    }

    default void onComplete(String filePath) {
    }
}
