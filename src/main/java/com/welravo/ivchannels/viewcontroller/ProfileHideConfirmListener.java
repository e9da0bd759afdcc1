/*
 * Confirm-dialog handler for hiding a post from the profile screen. On confirmation, it shows a
 * progress dialog, dismisses the prompt, keeps the screen on and shows a hiding message. It then
 * asks postsRepository to run the hide action on the blog id it was built with. Cancelling only
 * dismisses the dialog.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.DialogInterface;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.utils.DialogUtils;
import com.welravo.lib.ui.MessageUtils;

final class ProfileHideConfirmListener
  implements ConfirmDialogListener
{
  final ProfileDetailsActivity profileActivity;
  final long blogId;

  ProfileHideConfirmListener(ProfileDetailsActivity activity, long blogId)
  {
    this.profileActivity = activity;
    this.blogId = blogId;
  }

  @Override
  public final void onPositive(DialogInterface paramDialogInterface)
  {
    // Progress is shown before the prompt is dismissed, so there is no moment with neither dialog
    // on screen.
    DialogUtils.showProgress(this.profileActivity.getSupportFragmentManager());
    paramDialogInterface.dismiss();
    this.profileActivity.collapsingToolbar.setKeepScreenOn(true);
    MessageUtils.showLoading(this.profileActivity.context, this.profileActivity.getString(R.string.string_hiding_post));
    // The action code is read from the activity's REQUEST_HIDE_POST field.
    this.profileActivity.postsRepository.performBlogAction(this.profileActivity.REQUEST_HIDE_POST, this.blogId);
  }

  @Override
  public final void onNegative(DialogInterface paramDialogInterface)
  {
    paramDialogInterface.dismiss();
  }
}
