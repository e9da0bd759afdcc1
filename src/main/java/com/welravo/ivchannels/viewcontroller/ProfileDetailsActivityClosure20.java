package com.welravo.ivchannels.viewcontroller;

import com.android.volley.k;
import com.welravo.ivchannels.utils.AppUtils;

import org.json.JSONObject;

final class ProfileDetailsActivityClosure20
  implements k.b
{
  final ProfileDetailsActivity profileActivity;
  final long userId;
  final String followStatus;

  ProfileDetailsActivityClosure20(ProfileDetailsActivity paramProfileDetailsActivity, long paramLong, String paramString)
  {
    this.profileActivity = paramProfileDetailsActivity;
    this.userId = paramLong;
    this.followStatus = paramString;
  }

  @Override
  public final void a(Object paramObject)
  {
    JSONObject localJSONObject = (JSONObject)paramObject;
    if (localJSONObject.has("status"))
    {
      AppUtils.updateFollowCache(this.userId, localJSONObject);
      String str = AppUtils.getJsonString(localJSONObject, "status").toUpperCase();
      ProfileDetailsActivity.access$2900(this.profileActivity, this.userId, str);
      return;
    }
    ProfileDetailsActivity.access$2900(this.profileActivity, this.userId, this.followStatus);
    this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(localJSONObject));
  }
}
