/*
 * Adapts AppAudioRecorder events to CreatePostActivity: a start goes to the activity's
 * recorderListener, a finish or the duration limit completes the recording with its file path, and
 * an abort completes it as failed.
 */
package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.utils.AppAudioRecorder;

final class CreatePostActivityRecorderListener implements AppAudioRecorder.RecorderListener {

    final CreatePostActivity owner;

    CreatePostActivityRecorderListener(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onRecordingStarted() {
        this.owner.recorderListener.onRecordingStarted();
    }

    @Override
    public void onRecordingAborted(String message) {
        // the recorder deleted the recording
        this.owner.recordingComplete(false, message);
    }

    @Override
    public void onRecordingFinished(String saveFilePath, long duration) {
        this.owner.recordingComplete(true, saveFilePath);
    }

    @Override
    public void onRecordingReady() {
    }

    @Override
    public void onMaxDurationReached(String saveFilePath, long duration) {
        // Reaching the limit is handled exactly like a normal finish; the duration is not used.
        this.owner.recordingComplete(true, saveFilePath);
    }
}
