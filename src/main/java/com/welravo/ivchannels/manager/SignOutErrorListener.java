/*
 * A failed sign-out: SettingsActivity hears the error, with its message, under its sign-out
 * request code; the account stays signed in.
 */
package com.welravo.ivchannels.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.request.RequestManager;
import com.welravo.ivchannels.utils.AppUtils;

public class SignOutErrorListener implements Response.ErrorListener {

    private final RequestManager requestManager;

    public SignOutErrorListener(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CommonResponse response = new CommonResponse(SignOutResponseListener.REQUEST_SIGN_OUT, null, error);
        response.setMessage(AppUtils.getVolleyErrorMessage(error));
        requestManager.deliver(response);
    }
}
