package com.welravo.ivchannels.listener;

import android.content.DialogInterface;

/**
 * Receives the answer to a confirm dialog. Callers implement the pair of methods they use
 * (onConfirm/onCancel, onPositive/onNegative or onPositiveClick/onNegativeClick); the dialog calls
 * onPositiveClick or onNegativeClick, which hand on to the other names by default.
 */
public interface ConfirmDialogListener {

    default void onPositiveClick(DialogInterface dialog) {
        onPositive(dialog);
    }

    default void onNegativeClick(DialogInterface dialog) {
        onNegative(dialog);
    }

    default void onPositive(DialogInterface dialog) {
        onConfirm(dialog);
    }

    default void onNegative(DialogInterface dialog) {
        onCancel(dialog);
    }

    default void onConfirm(DialogInterface dialog) {
    }

    default void onCancel(DialogInterface dialog) {
    }
}
