package com.welravo.ivchannels.app;

import android.support.v4.app.FragmentManager;

import com.welravo.ivchannels.config.AppConstants;

/**
 * State shared by the screens while the app runs.
 */
public final class AppGlobals {

    /** Blogger type of a subscription blogger, as the server reports it in "blogger_type". */
    public static final String SUBSCRIPTION_BLOGGER_TYPE = AppConstants.BLOGGER_TYPE_SUBSCRIPTION;

    /** Fragment manager of the screen last resumed, for showing dialogs over it. */
    public static FragmentManager fragmentManager;

    private AppGlobals() {
    }
}
