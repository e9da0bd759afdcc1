/*
 * Runnable that, when run, stops recording in CreatePostActivity and then passes the
 * call-interruption error string to showMessageIfResumed.
 */
package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.R;

final class CreatePostActivityCallInterruption implements Runnable {

    final CreatePostActivity owner;

    CreatePostActivityCallInterruption(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.stopRecording();
        this.owner.showMessageIfResumed(this.owner.getString(R.string.record_error_while_call));
    }
}
