/*
 * Request codes under which screens are opened for a result.
 */
package com.welravo.ivchannels.common;

import com.welravo.ivchannels.config.AppConstants;

public final class RequestCodes {

    // ProfileInfoDialogActivity: opened and answered under the same code.
    public static final int PROFILE_INFO_REQUEST_CODE = AppConstants.REQUEST_PROFILE_INFO;
    public static final int REQUEST_PROFILE_INFO = AppConstants.REQUEST_PROFILE_INFO;

    private RequestCodes() {
    }
}
