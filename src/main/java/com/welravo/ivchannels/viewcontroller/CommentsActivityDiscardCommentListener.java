/*
 * Answers the dialog that asks whether to discard a comment. Confirming cancels the requests
 * tagged for posting comments and then closes the screen. Cancelling only closes the dialog.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.DialogInterface;

import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.utils.AppUtils;

final class CommentsActivityDiscardCommentListener implements ConfirmDialogListener {

    final CommentsActivity activity;

    CommentsActivityDiscardCommentListener(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm(DialogInterface dialog) {
        AppUtils.cancelRequests("request_tag_post_comment");
        this.activity.finish();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
