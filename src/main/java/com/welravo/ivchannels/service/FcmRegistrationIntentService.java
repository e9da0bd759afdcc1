/*
 * Background worker that makes sure an FCM token is stored and that the server has this device's
 * info. onHandleIntent takes one of three branches. With no stored token, it fetches one. If the
 * user is logged in and device info has not been sent, it resends the info. Otherwise it fetches
 * the token again and resends. updateDeviceInfo subscribes to each listed topic, then posts the
 * device info and records in AppConstants whether the server accepted it.
 */
package com.welravo.ivchannels.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.lib.network.ApiRequest;

import org.json.JSONObject;

public class FcmRegistrationIntentService extends IntentService {


    /**
     * Every topic in this list is subscribed on each device-info update.
     */
    private static final String[] topics = {"global"};

    public FcmRegistrationIntentService() {
        super("RegIntentService");
    }

    private void updateDeviceInfo() {
        try {
            for (String topic : topics) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }
            ApiRequest apiRequest = RequestFactory.getUpdateDeviceInfoRequest();
            AppUtils.sendRequest("https://channels.example/vb", Request.Priority.IMMEDIATE, "request_tag_update_device_info", apiRequest, new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject response) {
                    // The flag follows the reply's success status, so a non-success reply clears
                    // it as well.
                    AppConstants.setDeviceInfoUpdated(AppUtils.isSuccess(response));
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    // A network failure leaves the flag false, so the logged-in branch will resend
                    // on a later run.
                    AppConstants.setDeviceInfoUpdated(Boolean.FALSE);
                }
            });
        } catch (Exception e) {
            AppConstants.setDeviceInfoUpdated(Boolean.FALSE);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (TextUtils.isEmpty(AppConstants.getFcmToken())) {
                // If Firebase has no token yet, nothing is stored or sent;
                // InstanceIDListenerService starts this service again once a token is refreshed.
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                if (!TextUtils.isEmpty(refreshedToken)) {
                    AppConstants.setFcmToken(refreshedToken);
                    updateDeviceInfo();
                }
            } else if (AppConstants.isLoggedIn() && !AppConstants.isDeviceInfoUpdated()) {
                updateDeviceInfo();
            } else {
                // Reached when a token is stored and either the user is logged out or the info was
                // already sent; the token is fetched again and the info resent anyway.
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                if (!TextUtils.isEmpty(refreshedToken)) {
                    AppConstants.setFcmToken(refreshedToken);
                    updateDeviceInfo();
                }
            }
        } catch (Exception e) {
            // Any exception marks device info as not updated, so a later run by a logged-in user
            // retries it.
            AppConstants.setDeviceInfoUpdated(Boolean.FALSE);
        }
    }

}
