/*
 * The server's answer to the "share posts to Facebook" switch: the stored social status takes the
 * server's values and SocialSharingActivity redraws the Facebook row under request code 11.
 */
package com.welravo.ivchannels.manager;

import com.android.volley.Response;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.request.RequestManager;

import org.json.JSONObject;

public class FacebookPostResponseListener implements Response.Listener<JSONObject> {

    /** SocialSharingActivity's case for a Facebook row with its post switch. */
    static final int REQUEST_FACEBOOK_POST = 11;

    private final RequestManager requestManager;

    public FacebookPostResponseListener(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void onResponse(JSONObject reply) {
        RequestManager.saveSocialStatus(reply);
        requestManager.deliver(new CommonResponse(REQUEST_FACEBOOK_POST, reply));
    }
}
