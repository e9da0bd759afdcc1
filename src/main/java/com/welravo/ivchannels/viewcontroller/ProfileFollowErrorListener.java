/*
 * Volley error handler for a follow request on the profile. If the blogger is still set, it
 * restores the follow status and follower count it was built with, shows the error message and
 * rebinds the profile.
 */
package com.welravo.ivchannels.viewcontroller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.utils.AppUtils;

final class ProfileFollowErrorListener
  implements Response.ErrorListener
{
  final ProfileDetailsActivity profileActivity;
  final String followStatus;
  final int followerCount;

  ProfileFollowErrorListener(ProfileDetailsActivity activity, String followStatus, int followerCount)
  {
    this.profileActivity = activity;
    this.followStatus = followStatus;
    this.followerCount = followerCount;
  }

  @Override
  public final void onErrorResponse(VolleyError error)
  {
    // With no blogger there is nothing to restore or rebind, so the error is dropped without a
    // message.
    if (this.profileActivity.blogger == null)
      return;
    this.profileActivity.onFollowStatusChanged(this.followStatus, this.followerCount);
    this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(error));
    this.profileActivity.bindProfile();
  }
}
