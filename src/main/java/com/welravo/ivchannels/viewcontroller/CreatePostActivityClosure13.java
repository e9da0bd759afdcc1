package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.utils.AppAudioRecorder;

final class CreatePostActivityClosure13 implements AppAudioRecorder.RecorderListener {

    final CreatePostActivity owner;

    CreatePostActivityClosure13(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onRecordingStarted() {
    }

    @Override
    public void onRecordingSaved(String saveFilePath) {
    }

    @Override
    public void onRecordingFinished(String saveFilePath, long duration) {
        CreatePostActivity.access$2500(this.owner, true, saveFilePath);
    }

    @Override
    public void onRecordingReady() {
    }

    @Override
    public void onMaxDurationReached(String saveFilePath, long duration) {
        CreatePostActivity.access$2500(this.owner, true, saveFilePath);
    }
}
