/*
 * Toolbar click handler that offers the profile photo options on a profile screen being edited.
 */
package com.welravo.ivchannels.viewcontroller;

import android.view.View;

final class ProfileToolbarClickListener
  implements View.OnClickListener
{
  final ProfileDetailsActivity profileActivity;

  ProfileToolbarClickListener(ProfileDetailsActivity paramProfileDetailsActivity)
  {
    this.profileActivity = paramProfileDetailsActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Clicks outside edit mode, or while the title is shown, do nothing.
    if ((this.profileActivity.editMode) && (!this.profileActivity.isTitleShown))
    {
      this.profileActivity.showPhotoOptions();
    }
  }
}
