package com.welravo.ivchannels.viewcontroller;

import android.content.DialogInterface;
import android.content.Intent;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.AppUtils;

final class CompleteProfileDialogActivityClosure3 implements DialogInterface.OnClickListener {

    final CompleteProfileDialogActivity activity;

    CompleteProfileDialogActivityClosure3(CompleteProfileDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Intent intent = new Intent(this.activity, GalleryActivity.class);
                intent.putExtra("mediaType", "p");
                intent.putExtra("mediaProfile", true);
                this.activity.startActivityForResult(intent, AppConstants.REQUEST_GALLERY);
                break;
            case 1:
                try {
                    AppUtils.openCamera(this.activity, true);
                    break;
                } catch (Exception ex) {
                    this.activity.showMessageIfResumed(this.activity.getString(R.string.error_message_camera_unsupported));
                    break;
                }
            default:
                break;
        }
        dialog.dismiss();
    }

}
