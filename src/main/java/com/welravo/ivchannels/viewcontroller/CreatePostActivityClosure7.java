package com.welravo.ivchannels.viewcontroller;

import android.text.Editable;
import android.text.TextWatcher;

final class CreatePostActivityClosure7 implements TextWatcher {

    final CreatePostActivity owner;

    CreatePostActivityClosure7(CreatePostActivity owner) {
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
        CreatePostActivity.access$2300(this.owner, false);
        String text = this.owner.captionInput.getText().toString();
        if (text.length() > 0) {
            this.owner.post.setText_annotation(text);
        } else {
            this.owner.post.setText_annotation(null);
        }

    }
}
