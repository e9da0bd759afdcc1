package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.viewcontroller.base.BaseActivity;

final class CommentsActivity$4 implements BaseActivity.CallListener {

    final CommentsActivity activity;

    CommentsActivity$4(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHeadsetUnplugged() {
        CommentsActivity.access$2100();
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
