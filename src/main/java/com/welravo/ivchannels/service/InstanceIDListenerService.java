/*
 * When Firebase reports a token refresh, clears the stored token and the device-info flag, then
 * starts FcmRegistrationIntentService, which finds no token and fetches and registers the new one.
 */
package com.welravo.ivchannels.service;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.welravo.ivchannels.config.AppConstants;

public class InstanceIDListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        AppConstants.setFcmToken(null);
        AppConstants.setDeviceInfoUpdated(Boolean.FALSE);
        startService(new Intent(this, FcmRegistrationIntentService.class));

    }
}
