package com.welravo.ivchannels.viewcontroller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.ivchannels.utils.AppUtils;

final class ProfileOriginalFollowErrorListener
  implements Response.ErrorListener
{
  final ProfileDetailsActivity profileActivity;
  final long userId;
  final String followStatus;

  ProfileOriginalFollowErrorListener(ProfileDetailsActivity paramProfileDetailsActivity, long paramLong, String paramString)
  {
    this.profileActivity = paramProfileDetailsActivity;
    this.userId = paramLong;
    this.followStatus = paramString;
  }

  @Override
  public final void onErrorResponse(VolleyError paramg)
  {
    this.profileActivity.updateFollowStatus(this.userId, this.followStatus);
    this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(paramg));
  }
}
