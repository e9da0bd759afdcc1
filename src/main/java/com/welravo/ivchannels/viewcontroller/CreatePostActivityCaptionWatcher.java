/*
 * Keeps the post request in step with the caption field: on each text change it refreshes the
 * counter, then copies the caption into the request or clears it.
 */
package com.welravo.ivchannels.viewcontroller;

import android.text.Editable;
import android.text.TextWatcher;

import com.welravo.ivchannels.utils.AppUtils;

final class CreatePostActivityCaptionWatcher implements TextWatcher {

    final CreatePostActivity owner;

    CreatePostActivityCaptionWatcher(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // Passing false updates the counter for the caption field; the text-only watcher passes
        // true for its own field.
        this.owner.updateCounter(false);
        // Reads the field itself rather than the callback's sequence, so the request holds the
        // field's current text.
        String text = this.owner.captionEdit.getText().toString();
        // A blank caption lets the caption FAB offer the text-only choice again.
        if (!AppUtils.isBlank(text)) {
            // Non-blank text is stored and the type decision is set to true; the blank branch
            // stores null and sets it to false.
            this.owner.postRequest.setText_annotation(text);
            this.owner.postRequest.setTypeDecision(true);
        } else {
            this.owner.postRequest.setText_annotation(null);
            this.owner.postRequest.setTypeDecision(false);
        }

    }
}
