/*
 * Background worker that deletes this app's Firebase instance ID, which also invalidates its
 * tokens. It runs on the IntentService worker thread because the call blocks, and an IOException
 * from it is only logged.
 */
package com.welravo.ivchannels.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class FcmTokenDeleteIntentService extends IntentService {

    private static final String[] topics = {"global"};

    public FcmTokenDeleteIntentService() {
        super("DeleteTokenIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
