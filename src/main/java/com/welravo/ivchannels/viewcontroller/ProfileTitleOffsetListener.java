/*
 * Shows the blogger's screen name as the collapsing toolbar title only while the app bar is fully
 * collapsed, and blanks it when the bar opens again. It keeps the activity's isTitleShown flag in
 * step and then lets the activity update title visibility.
 */
package com.welravo.ivchannels.viewcontroller;

import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;

import com.welravo.ivchannels.utils.AppUtils;

final class ProfileTitleOffsetListener
  implements AppBarLayout.OnOffsetChangedListener
{
  final ProfileDetailsActivity profileActivity;
  /**
   * -1 means not measured yet; the range is read on the first offset change and reused after that.
   */
  int scrollRange = -1;

  ProfileTitleOffsetListener(ProfileDetailsActivity activity)
  {
    this.profileActivity = activity;
  }

  @Override
  public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
  {
    try
    {
      // For example, with a range of 300, an offset of -300 sums to 0 and sets the title, while
      // -120 does not.
      if (this.scrollRange == -1)
        this.scrollRange = appBarLayout.getTotalScrollRange();
      // the screen name is shown as title only while the app bar is fully collapsed
      if (this.scrollRange + verticalOffset == 0)
      {
        if (this.profileActivity.blogger != null)
        {
          String str = this.profileActivity.blogger.getScreenName();
          // An invalid or all-digit name is replaced by a single space instead of being shown.
          this.profileActivity.collapsingToolbar.setTitle(AppUtils.isInvalidName(str) || TextUtils.isDigitsOnly(str) ? " " : str);
        }
        this.profileActivity.isTitleShown = true;
      }
      else if (this.profileActivity.isTitleShown)
      {
        // This runs only on the first offset after the title was shown, so the title is not set
        // again on every scroll step.
        this.profileActivity.collapsingToolbar.setTitle(" ");
        this.profileActivity.isTitleShown = false;
      }
      this.profileActivity.updateTitleVisibility();
    }
    catch (Exception localException)
    {
      // Any exception is only printed, and the title keeps whatever state it last had.
      localException.printStackTrace();
    }
  }
}
