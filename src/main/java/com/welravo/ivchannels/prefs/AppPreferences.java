/*
 * The signed-in user's values and the push setting as the comment and push screens read them,
 * kept in the one settings store (AppConstants).
 */
package com.welravo.ivchannels.prefs;

import com.welravo.ivchannels.codes.ResultCodes;
import com.welravo.ivchannels.config.AppConstants;

public final class AppPreferences {

    // ProfileInfoDialogActivity's answer when a follow status changed.
    public static final int FOLLOW_RESULT_CODE = AppConstants.RESULT_PROFILE_UPDATED;
    // CommentsActivity hands the updated post back to the profile that opened it.
    public static final int COMMENTS_RESULT_CODE = ResultCodes.RESULT_BLOG_UPDATED;

    private AppPreferences() {
    }

    public static Long getUserId() {
        return AppConstants.getUserId();
    }

    public static String getUserName() {
        return AppConstants.getUserName();
    }

    public static String getProfilePicUrl() {
        return AppConstants.getProfilePicUrl();
    }

    /**
     * The server's push setting for all topics.
     */
    public static boolean isAllTopicsEnabled() {
        return AppConstants.isPushEnabled();
    }

    public static void setPushEnabled(boolean enabled) {
        AppConstants.setPushEnabled(enabled);
    }
}
