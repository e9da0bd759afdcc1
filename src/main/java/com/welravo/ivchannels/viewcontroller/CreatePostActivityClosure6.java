package com.welravo.ivchannels.viewcontroller;

import android.content.DialogInterface;

import com.welravo.ivchannels.listener.ConfirmDialogListener;

final class CreatePostActivityClosure6 implements ConfirmDialogListener {

    final CreatePostActivity owner;

    CreatePostActivityClosure6(CreatePostActivity owner) {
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
