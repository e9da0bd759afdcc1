/*
 * The server's answer to the "share posts to Twitter" switch: the stored social status takes the
 * server's values and SocialSharingActivity redraws the Twitter row under request code 15.
 */
package com.welravo.ivchannels.manager;

import com.android.volley.Response;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.request.RequestManager;

import org.json.JSONObject;

public class TwitterPostResponseListener implements Response.Listener<JSONObject> {

    /** SocialSharingActivity's case for a Twitter row with its post switch. */
    static final int REQUEST_TWITTER_POST = 15;

    private final RequestManager requestManager;

    public TwitterPostResponseListener(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void onResponse(JSONObject reply) {
        RequestManager.saveSocialStatus(reply);
        requestManager.deliver(new CommonResponse(REQUEST_TWITTER_POST, reply));
    }
}
