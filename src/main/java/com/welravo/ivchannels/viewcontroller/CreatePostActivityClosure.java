package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.utils.AppUtils;

final class CreatePostActivityClosure implements Runnable {

    final CreatePostActivity owner;

    CreatePostActivityClosure(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!AppUtils.isEmpty(this.owner.post.getText_annotation())) {
            this.owner.textInput.setText(this.owner.post.getText_annotation());
            this.owner.textInput.setSelection(this.owner.textInput.getText().length());
        }
    }
}
