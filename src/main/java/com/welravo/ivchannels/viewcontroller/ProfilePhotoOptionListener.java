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
      ProfileDetailsActivity localProfileDetailsActivity2 = this.profileActivity;
      Intent localIntent2 = new Intent(localProfileDetailsActivity2, GalleryActivity.class);
      localIntent2.putExtra("mediaType", "p");
      localIntent2.putExtra("mediaProfile", true);
      localProfileDetailsActivity2.startActivityForResult(localIntent2, AppConstants.REQUEST_CODE_GALLERY);
      break;
    }
    case 1:
    {
      ProfileDetailsActivity localProfileDetailsActivity1 = this.profileActivity;
      try
      {
        AppUtils.openCamera(localProfileDetailsActivity1, true);
        return;
      }
      catch (Exception localException)
      {
        localProfileDetailsActivity1.showMessageIfResumed(localProfileDetailsActivity1.getString(R.string.error_message_camera_unsupported));
        break;
      }
    }
    default:
      break;
    }
  }
}
