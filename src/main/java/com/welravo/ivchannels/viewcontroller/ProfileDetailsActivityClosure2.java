package com.welravo.ivchannels.viewcontroller;

import com.android.volley.b.g;
import com.android.volley.k;
import com.welravo.ivchannels.utils.AppUtils;

final class ProfileDetailsActivityClosure2
  implements k.a
{
  final ProfileDetailsActivity profileActivity;
  final long userId;
  final String followStatus;

  ProfileDetailsActivityClosure2(ProfileDetailsActivity paramProfileDetailsActivity, long paramLong, String paramString)
  {
    this.profileActivity = paramProfileDetailsActivity;
    this.userId = paramLong;
    this.followStatus = paramString;
  }

  @Override
  public final void a(g paramg)
  {
    ProfileDetailsActivity.access$2900(this.profileActivity, this.userId, this.followStatus);
    this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(paramg));
  }
}
