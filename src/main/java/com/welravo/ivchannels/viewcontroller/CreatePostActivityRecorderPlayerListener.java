/*
 * Bridges ChannelsAudioRecorderPlayer state changes into CreatePostActivity: a start goes to the
 * activity's recorderListener, and a completed recording is handed over by file path. Cancel and
 * discard both end it as unsuccessful with no path. Showing the recorder UI hides the keyboard,
 * and hiding it refreshes the views.
 */
package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.ChannelsAudioRecorderPlayer;

final class CreatePostActivityRecorderPlayerListener implements ChannelsAudioRecorderPlayer.RecorderStateListener {

    final CreatePostActivity owner;

    CreatePostActivityRecorderPlayerListener(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onRecordingStarted() {
        this.owner.recorderListener.onRecordingStarted();
    }

    @Override
    public void onRecordingCompleted(String saveFilePath, long duration) {
        // Plays the recording and keeps its Opus file, with its duration, for the post
        this.owner.recordingComplete(true, saveFilePath);
    }

    @Override
    public void onRecordingCancelled() {
        // Cancel and discard are treated alike; the null path means there is no file to keep.
        this.owner.recordingComplete(false, null);
    }

    @Override
    public void onRecordingDiscarded() {
        this.owner.recordingComplete(false, null);
    }

    @Override
    public void onShown() {
        AppUtils.hideKeyboard(this.owner);
    }

    @Override
    public void onHidden() {
        this.owner.refreshViews();
    }
}
