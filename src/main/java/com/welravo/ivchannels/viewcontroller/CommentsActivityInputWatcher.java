/*
 * Switches the comment bar between typing and recording. While the input holds any text, the send
 * button takes the record button's place; an empty input brings the record button back.
 */
package com.welravo.ivchannels.viewcontroller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class CommentsActivityInputWatcher implements TextWatcher {

    final CommentsActivity activity;

    CommentsActivityInputWatcher(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // This runs on every edit, so pasting or clearing everything at once switches the buttons
        // in one step. GONE, unlike INVISIBLE, lets the shown button take the hidden one's space.
        if (charSequence.length() > 0) {
            this.activity.sendButton.setVisibility(View.VISIBLE);
            this.activity.recordButton.setVisibility(View.GONE);
        } else if (charSequence.length() == 0) {
            this.activity.sendButton.setVisibility(View.GONE);
            this.activity.recordButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }


}
