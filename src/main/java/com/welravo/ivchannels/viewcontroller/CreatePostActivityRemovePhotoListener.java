/*
 * Confirm-dialog handler for photo removal: a positive answer removes the photo from
 * CreatePostActivity, and a negative one only dismisses the dialog without touching the post.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.DialogInterface;

import com.welravo.ivchannels.listener.ConfirmDialogListener;

final class CreatePostActivityRemovePhotoListener implements ConfirmDialogListener {

    final CreatePostActivity owner;

    CreatePostActivityRemovePhotoListener(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive(DialogInterface dialog) {
        this.owner.removePhoto();
    }

    @Override
    public void onNegative(DialogInterface dialog) {
        dialog.dismiss();
    }
}
