/*
 * Runnable that copies text already held in the post request into the text-only caption field and
 * moves the cursor to its end. With null or empty text, it leaves the field alone.
 */
package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.utils.AppUtils;

final class CreatePostActivitySharedTextFiller implements Runnable {

    final CreatePostActivity owner;

    CreatePostActivitySharedTextFiller(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!AppUtils.isEmpty(this.owner.postRequest.getText_annotation())) {
            this.owner.captionTextOnlyEdit.setText(this.owner.postRequest.getText_annotation());
            this.owner.captionTextOnlyEdit.setSelection(this.owner.captionTextOnlyEdit.getText().length());
        }
    }
}
