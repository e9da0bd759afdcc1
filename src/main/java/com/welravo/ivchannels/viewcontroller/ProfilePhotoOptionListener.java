/*
 * Handles the profile picture option dialog: option 0 opens the gallery, option 1 opens the
 * camera, and any other option is ignored.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Intent;

import com.android.welravo.components.OptionsDialog;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.AppUtils;

final class ProfilePhotoOptionListener
  implements OptionsDialog.OnOptionSelectedListener
{
  final ProfileDetailsActivity profileActivity;

  ProfilePhotoOptionListener(ProfileDetailsActivity activity)
  {
    this.profileActivity = activity;
  }

  @Override
  public final void onOptionSelected(int option, String text)
  {
    switch (option)
    {
    case 0:
    {
      Intent intent = new Intent(this.profileActivity, GalleryActivity.class);
      // GalleryActivity receives mediaType "p" and mediaProfile true, and its result comes back to
      // the profile activity under REQUEST_CODE_GALLERY.
      intent.putExtra("mediaType", "p");
      intent.putExtra("mediaProfile", true);
      this.profileActivity.startActivityForResult(intent, AppConstants.REQUEST_CODE_GALLERY);
      break;
    }
    case 1:
    {
      try
      {
        // Any exception from opening the camera is caught and shown as the camera-unsupported
        // message, so the screen stays up.
        AppUtils.openCamera(this.profileActivity, true);
        return;
      }
      catch (Exception e)
      {
        this.profileActivity.showMessageIfResumed(this.profileActivity.getString(R.string.error_message_camera_unsupported));
        break;
      }
    }
    default:
      break;
    }
  }
}
