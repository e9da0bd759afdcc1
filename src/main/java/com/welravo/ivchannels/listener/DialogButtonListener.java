package com.welravo.ivchannels.listener;

import android.content.DialogInterface;

/**
 * Receives the button pressed in a two-button dialog.
 */
public interface DialogButtonListener {

    void onPositiveClick(DialogInterface dialog);

    void onNegativeClick(DialogInterface dialog);
}
