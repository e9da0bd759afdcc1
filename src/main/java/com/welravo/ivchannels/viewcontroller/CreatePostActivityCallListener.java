/*
 * Phone and headset event handler for CreatePostActivity: unplugging a headset stops playback,
 * while a ringing or started call stops recording. The phone number passed to the call callbacks
 * is not used.
 */
package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.viewcontroller.base.BaseActivity;

final class CreatePostActivityCallListener implements BaseActivity.CallListener {

    final CreatePostActivity owner;

    CreatePostActivityCallListener(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onHeadsetUnplugged() {
        this.owner.stopPlayback();
    }

    @Override
    public void onCallRinging(String phoneNumber) {
        this.owner.stopRecording();
    }

    @Override
    public void onCallStarted(String phoneNumber) {
        this.owner.stopRecording();
    }
}
