package com.welravo.ivchannels.viewcontroller;

import com.android.volley.b.g;
import com.android.volley.k;
import com.welravo.ivchannels.utils.AppUtils;

final class ProfileDetailsActivityClosure19
  implements k.a
{
  final ProfileDetailsActivity profileActivity;
  final String followStatus;
  final int position;

  ProfileDetailsActivityClosure19(ProfileDetailsActivity paramProfileDetailsActivity, String paramString, int paramInt)
  {
    this.profileActivity = paramProfileDetailsActivity;
    this.followStatus = paramString;
    this.position = paramInt;
  }

  @Override
  public final void a(g paramg)
  {
    if (this.profileActivity.userProfile == null)
      return;
    ProfileDetailsActivity.access$3500(this.profileActivity, this.followStatus, this.position);
    this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(paramg));
    ProfileDetailsActivity.access$6600(this.profileActivity);
  }
}
