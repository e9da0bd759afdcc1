package com.welravo.ivchannels.transition;

import android.app.Activity;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;

/**
 * Builds the options for a shared-element transition into the next screen.
 */
public final class TransitionHelper {

    private TransitionHelper() {
    }

    /** Options that move each given view to the view with the same transition name in the next screen. */
    @SafeVarargs
    public static ActivityOptionsCompat createTransitionOptions(Activity activity, Pair<View, String>... sharedElements) {
        return ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElements);
    }
}
