package com.welravo.ivchannels.receiver;

import android.content.Context;

import com.welravo.ivchannels.network.MyApplication;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;

/**
 * A screen's call listener (given to BaseActivity.setCallListener) that hears a ringing or answered
 * call as onIncomingCall, then hands every event (calls and an unplugged headset) on to the
 * screen's own call listener. onCallIdle would hear the end of a call, which BaseActivity does not
 * report (its call listener has no such event).
 */
public abstract class CallReceiver implements BaseActivity.CallListener {

    private final BaseActivity.CallListener next;

    protected CallReceiver(BaseActivity.CallListener next) {
        this.next = next;
    }

    protected abstract void onIncomingCall(String number, Context context);

    protected abstract void onCallIdle(Context context);

    @Override
    public void onCallRinging(String number) {
        onIncomingCall(number, MyApplication.getAppContext());
        next.onCallRinging(number);
    }

    @Override
    public void onCallStarted(String number) {
        onIncomingCall(number, MyApplication.getAppContext());
        next.onCallStarted(number);
    }

    @Override
    public void onHeadsetUnplugged() {
        next.onHeadsetUnplugged();
    }
}
