package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.R;

final class CreatePostActivityClosure9 implements Runnable {

    final CreatePostActivity owner;

    CreatePostActivityClosure9(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.stopRecording();
        this.owner.showMessageIfResumed(this.owner.getString(R.string.record_error_while_call));
    }
}
