/*
 * Stops all playback on the comments screen on three BaseActivity events: the headset being
 * unplugged, a call ringing and a call starting. The call data passed in does not change what is
 * done.
 */
package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.viewcontroller.base.BaseActivity;

final class CommentsActivityCallListener implements BaseActivity.CallListener {

    final CommentsActivity activity;

    CommentsActivityCallListener(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHeadsetUnplugged() {
        this.activity.stopAllPlayback();
    }

    @Override
    public final void onCallRinging(String callData) {
        "Call Ringing : ".concat(String.valueOf(callData));
        this.activity.stopAllPlayback();
    }

    @Override
    public final void onCallStarted(String callData) {
        "Call In Progress : ".concat(String.valueOf(callData));
        this.activity.stopAllPlayback();
    }

}
