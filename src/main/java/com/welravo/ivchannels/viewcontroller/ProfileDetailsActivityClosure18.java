package com.welravo.ivchannels.viewcontroller;

import com.android.volley.k;
import com.welravo.ivchannels.utils.AppUtils;

import org.json.JSONObject;

final class ProfileDetailsActivityClosure18
  implements k.b
{
  final ProfileDetailsActivity profileActivity;
  final long userId;
  final String followStatus;
  final int position;

  ProfileDetailsActivityClosure18(ProfileDetailsActivity paramProfileDetailsActivity, long paramLong, String paramString, int paramInt)
  {
    this.profileActivity = paramProfileDetailsActivity;
    this.userId = paramLong;
    this.followStatus = paramString;
    this.position = paramInt;
  }

  @Override
  public final void a(Object paramObject)
  {
    JSONObject localJSONObject = (JSONObject)paramObject;
    if (this.profileActivity.userProfile != null)
    {
      if (localJSONObject.has("status"))
      {
        AppUtils.updateFollowCache(this.userId, localJSONObject);
        this.profileActivity.followStatus = AppUtils.getJsonString(localJSONObject, "status").toUpperCase();
        this.profileActivity.userProfile.setFollowStatus(this.profileActivity.followStatus);
        ProfileDetailsActivity.access$4900(this.profileActivity, this.profileActivity.followStatus);
        ProfileDetailsActivity.access$3300(this.profileActivity, this.profileActivity.bloggerId);
      }
      else
      {
        ProfileDetailsActivity.access$3500(this.profileActivity, this.followStatus, this.position);
        this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(localJSONObject));
      }
      ProfileDetailsActivity.access$6600(this.profileActivity);
    }
  }
}
