package com.welravo.lib.ui;

import android.content.Context;

/**
 * Shows a message to the user the way MessageUtils does.
 */
public final class MessageHelper {

    private MessageHelper() {
    }

    public static void showMessage(Context context, String message) {
        MessageUtils.showMessage(context, message);
    }
}
