package com.welravo.ivchannels.viewcontroller;

import com.android.volley.Response;
import com.welravo.ivchannels.utils.AppUtils;

import org.json.JSONObject;

final class ProfileOriginalFollowResponseListener
  implements Response.Listener<JSONObject>
{
  final ProfileDetailsActivity profileActivity;
  final long userId;
  final String followStatus;

  ProfileOriginalFollowResponseListener(ProfileDetailsActivity paramProfileDetailsActivity, long paramLong, String paramString)
  {
    this.profileActivity = paramProfileDetailsActivity;
    this.userId = paramLong;
    this.followStatus = paramString;
  }

  @Override
  public final void onResponse(JSONObject paramObject)
  {
    JSONObject localJSONObject = (JSONObject)paramObject;
    if (localJSONObject.has("status"))
    {
      AppUtils.updateFollowCache(this.userId, localJSONObject);
      String str = AppUtils.getJsonString(localJSONObject, "status").toUpperCase();
      this.profileActivity.updateFollowStatus(this.userId, str);
      return;
    }
    this.profileActivity.updateFollowStatus(this.userId, this.followStatus);
    this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(localJSONObject));
  }
}
