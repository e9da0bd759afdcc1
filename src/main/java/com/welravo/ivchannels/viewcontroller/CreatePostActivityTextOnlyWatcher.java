/*
 * Mirrors the text-only caption field into the post request on each change, after it refreshes the
 * text-only counter.
 */
package com.welravo.ivchannels.viewcontroller;

import android.text.Editable;
import android.text.TextWatcher;

final class CreatePostActivityTextOnlyWatcher implements TextWatcher {

    final CreatePostActivity owner;

    CreatePostActivityTextOnlyWatcher(CreatePostActivity owner) {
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
        this.owner.updateCounter(true);
        String text = this.owner.captionTextOnlyEdit.getText().toString();
        // Unlike the caption watcher, this one stores any non-empty text, even spaces only, and
        // never changes the type decision; an empty field stores null.
        if (text.length() > 0) {
            this.owner.postRequest.setText_annotation(text);
        } else {
            this.owner.postRequest.setText_annotation(null);
        }

    }
}
