/*
 * Answers a dialog about the recording. Confirming closes the dialog and sets the screen's
 * recorder player playing, if there is one; cancelling only closes the dialog.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.DialogInterface;

import com.welravo.ivchannels.listener.ConfirmDialogListener;

final class CommentsActivityPlayRecordingListener implements ConfirmDialogListener {

    final CommentsActivity activity;

    CommentsActivityPlayRecordingListener(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm(DialogInterface dialog) {
        dialog.dismiss();
        // The field is read from the activity at click time, not when the listener was made, so it
        // is null-checked on every confirm.
        if (this.activity.audioRecorderPlayer != null) {
            this.activity.audioRecorderPlayer.setPlaying(true);
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

}
