/*
 * Handles the profile screen's confirm dialog. A positive answer passes the screen's blogger id,
 * follow status and follower count to followBlogger. A negative answer only closes the dialog.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.DialogInterface;

import com.welravo.ivchannels.listener.ConfirmDialogListener;

final class ProfileUnfollowConfirmListener
  implements ConfirmDialogListener
{
  final ProfileDetailsActivity profileActivity;

  ProfileUnfollowConfirmListener(ProfileDetailsActivity activity)
  {
    this.profileActivity = activity;
  }

  @Override
  public final void onPositive(DialogInterface paramDialogInterface)
  {
    // The dialog is not dismissed here on a positive answer.
    this.profileActivity.followBlogger( this.profileActivity.bloggerId, this.profileActivity.followStatus, this.profileActivity.blogger.getFollowerCount());
  }

  @Override
  public final void onNegative(DialogInterface paramDialogInterface)
  {
    paramDialogInterface.dismiss();
  }
}
