/*
 * Hears connectivity changes while PushNotificationActivity is open and has it show, after a
 * short wait, either its list with a refresh hint (online) or the no-connection message.
 */
package com.welravo.ivchannels.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welravo.ivchannels.viewcontroller.PushNotificationActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationActivity.showDelayedStatus(AppUtils.isNetworkAvailable(context));
    }
}
