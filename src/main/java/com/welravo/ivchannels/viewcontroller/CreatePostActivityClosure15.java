package com.welravo.ivchannels.viewcontroller;

import com.android.welravo.components.OptionsPopup;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.utils.AppUtils;

final class CreatePostActivityClosure15 implements OptionsPopup.OnItemSelectedListener {

    final CreatePostActivity owner;

    CreatePostActivityClosure15(CreatePostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(int id, String name) {
        if (this.owner.getString(R.string.save_and_schedule).equals(name)) {
            this.owner.showToast(this.owner.getString(R.string.coming_soon));
        } else if (this.owner.getString(R.string.remove_photo).equals(name)) {
            this.owner.removePhoto();
        } else if (this.owner.getString(R.string.remove_video).equals(name)) {
            this.owner.removeVideo();
            this.owner.mediaKind = CreatePostActivity.MediaKind.VIDEO;
            this.owner.contentState = CreatePostActivity.ContentState.NONE;
            this.owner.refreshViews();
        } else if (this.owner.getString(R.string.remove_audio).equals(name)) {
            this.owner.removeAudio();
        } else if (this.owner.getString(R.string.remove_text).equals(name)) {
            this.owner.removeText();
            AppUtils.toggleView(this.owner.textLayout, false, true);
        }

    }
}
