package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.AudioFileHelper;
import com.welravo.ivchannels.utils.ChannelsAudioRecorderPlayer;
import com.welravo.opus.codec.OpusConverter;

final class CreatePostActivityClosure12 implements ChannelsAudioRecorderPlayer.RecorderStateListener {

    final CreatePostActivity owner;

    CreatePostActivityClosure12(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onRecordingStarted() {
        this.owner.showToast("onCancel");
    }

    @Override
    public void onRecordingCompleted(String saveFilePath, long duration) {
        this.owner.showToast("onDone");
        // Convert the recording into the post's audio file and record its duration
        this.owner.audioLocalPath = AudioFileHelper.getConvertedPath(saveFilePath);
        OpusConverter.convert(saveFilePath, this.owner.audioLocalPath);
        this.owner.post.setAudio_local_path(this.owner.audioLocalPath);
        this.owner.post.setAudio_vidio_duration(String.valueOf(AppUtils.getAudioDuration(saveFilePath)));
    }

    @Override
    public void onRecordingCancelled() {
        this.owner.showToast("onError");
    }

    @Override
    public void onRecordingDiscarded() {
        this.owner.showToast("onRetry");
    }

    @Override
    public void onShown() {
        this.owner.showToast("onActive");
    }

    @Override
    public void onHidden() {
        this.owner.showToast("onInactive");
    }
}
