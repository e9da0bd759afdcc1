/*
 * Runnable that, when run, shows the soft keyboard for the EditText it was built with, using the
 * CommentsActivity it holds as the context for AppUtils.showKeyboard.
 */
package com.welravo.ivchannels.viewcontroller;

import android.widget.EditText;

import com.welravo.ivchannels.utils.AppUtils;

final class CommentsActivityShowKeyboard implements Runnable {

    final EditText editText;
    final CommentsActivity activity;


    CommentsActivityShowKeyboard(CommentsActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void run() {
        AppUtils.showKeyboard(this.activity, this.editText);
    }

}
