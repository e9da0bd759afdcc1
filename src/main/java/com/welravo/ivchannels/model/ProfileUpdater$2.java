package com.welravo.ivchannels.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.utils.AppUtils;

/**
 * Takes a failed profile update and tells the updater's observers why.
 */
public final class ProfileUpdater$2 implements Response.ErrorListener {

    private final ProfileUpdater updater;
    private final int requestCode;

    public ProfileUpdater$2(ProfileUpdater updater) {
        this(updater, 2);
    }

    ProfileUpdater$2(ProfileUpdater updater, int requestCode) {
        this.updater = updater;
        this.requestCode = requestCode;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        updater.deliver(new CommonResponse(requestCode, true, AppUtils.getVolleyErrorMessage(error)));
    }
}
