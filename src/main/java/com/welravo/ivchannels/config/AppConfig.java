/*
 * The signed-in user's values as the posting screens read them, from the settings store.
 */
package com.welravo.ivchannels.config;

import com.welravo.ivchannels.codes.ResultCodes;

public final class AppConfig {

    public static final int RESULT_BLOG_UPDATED = ResultCodes.RESULT_BLOG_UPDATED;

    private AppConfig() {
    }

    // The store keeps the one picture the server serves; it stands in for a local copy too.
    public static String getProfilePicLocalUrl() {
        return AppConstants.getProfilePicUrl();
    }

    public static String getProfilePicServerUrl() {
        return AppConstants.getProfilePicUrl();
    }

    public static String getDisplayLabel() {
        return AppConstants.getUserName();
    }
}
