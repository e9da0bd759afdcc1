/*
 * A failed "share posts to Facebook" switch: SocialSharingActivity shows the error's message.
 */
package com.welravo.ivchannels.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.request.RequestManager;
import com.welravo.ivchannels.utils.AppUtils;

/**
 * Reports a failure under REQUEST_FACEBOOK_POST, the same code as a success, so the screen handles
 * both results in one case.
 */
public class FacebookPostErrorListener implements Response.ErrorListener {

    private final RequestManager requestManager;

    public FacebookPostErrorListener(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CommonResponse response = new CommonResponse(FacebookPostResponseListener.REQUEST_FACEBOOK_POST, null, error);
        // Sets a readable message taken from the error, so the observer can show it without
        // reading the VolleyError.
        response.setMessage(AppUtils.getVolleyErrorMessage(error));
        // Sends the result out through the RequestManager given at construction.
        requestManager.deliver(response);
    }
}
