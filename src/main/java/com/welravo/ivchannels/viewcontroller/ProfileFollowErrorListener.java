package com.welravo.ivchannels.viewcontroller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.utils.AppUtils;

final class ProfileFollowErrorListener
  implements Response.ErrorListener
{
  final ProfileDetailsActivity profileActivity;
  final String followStatus;
  final int position;

  ProfileFollowErrorListener(ProfileDetailsActivity paramProfileDetailsActivity, String paramString, int paramInt)
  {
    this.profileActivity = paramProfileDetailsActivity;
    this.followStatus = paramString;
    this.position = paramInt;
  }

  @Override
  public final void onErrorResponse(VolleyError paramg)
  {
    if (this.profileActivity.blogger == null)
      return;
    this.profileActivity.onFollowStatusChanged(this.followStatus, this.position);
    this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(paramg));
    this.profileActivity.bindProfile();
  }
}
