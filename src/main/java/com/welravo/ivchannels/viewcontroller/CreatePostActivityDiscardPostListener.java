/*
 * Confirm-dialog handler for discarding a post: confirming in text-only mode clears the text and
 * keeps CreatePostActivity open, otherwise it finishes the activity; declining only dismisses the
 * dialog.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.DialogInterface;

import com.welravo.ivchannels.listener.ConfirmDialogListener;

final class CreatePostActivityDiscardPostListener implements ConfirmDialogListener {

    final CreatePostActivity owner;

    CreatePostActivityDiscardPostListener(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive(DialogInterface dialog) {
        if (this.owner.textOnlyMode) {
            this.owner.clearText();
        } else {
            this.owner.finish();
        }
    }

    @Override
    public void onNegative(DialogInterface dialog) {
        dialog.dismiss();
    }
}
