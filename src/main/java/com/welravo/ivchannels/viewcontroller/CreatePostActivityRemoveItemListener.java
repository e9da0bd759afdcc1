/*
 * Handles CreatePostActivity's option choices from either a popup or an item list dialog by
 * comparing the chosen name with localized strings. A name that matches none of them does nothing.
 */
package com.welravo.ivchannels.viewcontroller;

import com.android.kirusa.components.ItemListDialog;
import com.android.welravo.components.OptionsPopup;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.utils.AppUtils;

final class CreatePostActivityRemoveItemListener implements OptionsPopup.OnItemSelectedListener, ItemListDialog.ItemSelectListener {

    final CreatePostActivity owner;

    CreatePostActivityRemoveItemListener(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(int id, String name) {
        // Matching is by display text, not by id, so the shown labels must come from these same
        // string resources.
        if (this.owner.getString(R.string.save_and_schedule).equals(name)) {
            this.owner.showMessageIfResumed(this.owner.getString(R.string.coming_soon));
        } else if (this.owner.getString(R.string.remove_photo).equals(name)) {
            this.owner.removePhoto();
        } else if (this.owner.getString(R.string.remove_video).equals(name)) {
            this.owner.removeVideo();
            // After the video is removed, an audio path still held in the post request keeps the
            // media kind at AUDIO; otherwise it becomes NONE. The views are redrawn only after
            // both states are reset.
            this.owner.mediaState = this.owner.postRequest.getAudio_local_path() != null
                    ? CreatePostActivity.MediaKind.AUDIO : CreatePostActivity.MediaKind.NONE;
            this.owner.postState = CreatePostActivity.ContentState.IDLE;
            this.owner.refreshViews();
        } else if (this.owner.getString(R.string.remove_audio).equals(name)) {
            this.owner.resetToIdle();
        } else if (this.owner.getString(R.string.remove_text).equals(name)) {
            this.owner.clearText();
            // Also hides the caption-with-attachment layout once its text is cleared.
            AppUtils.toggleView(this.owner.captionWithAttachLayout, false, true);
        }

    }
}
