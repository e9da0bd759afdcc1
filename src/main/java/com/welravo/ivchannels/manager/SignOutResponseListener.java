/*
 * The server's answer to sign-out: the stored account is cleared, this device's push token is
 * deleted, and SettingsActivity hears the result under its sign-out request code.
 */
package com.welravo.ivchannels.manager;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.request.RequestManager;
import com.welravo.ivchannels.service.FcmTokenDeleteIntentService;

import org.json.JSONObject;

public class SignOutResponseListener implements Response.Listener<JSONObject> {

    /** SettingsActivity's requestSignOut. */
    static final int REQUEST_SIGN_OUT = 20;

    private final RequestManager requestManager;
    private final Context context;

    public SignOutResponseListener(RequestManager requestManager, Context context) {
        this.requestManager = requestManager;
        this.context = context;
    }

    @Override
    public void onResponse(JSONObject reply) {
        AppConstants.clearAccount();
        context.startService(new Intent(context, FcmTokenDeleteIntentService.class));
        requestManager.deliver(new CommonResponse(REQUEST_SIGN_OUT, reply));
    }
}
