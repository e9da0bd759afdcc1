package com.welravo.ivchannels.viewcontroller;

import com.android.volley.Response;
import com.welravo.ivchannels.utils.AppUtils;

import org.json.JSONObject;

final class ProfileFollowResponseListener
  implements Response.Listener<JSONObject>
{
  final ProfileDetailsActivity profileActivity;
  final long userId;
  final String followStatus;
  final int position;

  ProfileFollowResponseListener(ProfileDetailsActivity paramProfileDetailsActivity, long paramLong, String paramString, int paramInt)
  {
    this.profileActivity = paramProfileDetailsActivity;
    this.userId = paramLong;
    this.followStatus = paramString;
    this.position = paramInt;
  }

  @Override
  public final void onResponse(JSONObject paramObject)
  {
    JSONObject localJSONObject = (JSONObject)paramObject;
    if (this.profileActivity.blogger != null)
    {
      if (localJSONObject.has("status"))
      {
        AppUtils.updateFollowCache(this.userId, localJSONObject);
        this.profileActivity.followStatus = AppUtils.getJsonString(localJSONObject, "status").toUpperCase();
        this.profileActivity.blogger.setFollowStatus(this.profileActivity.followStatus);
        this.profileActivity.applyFollowStatus(this.profileActivity.followStatus);
        this.profileActivity.loadBlogger(this.profileActivity.bloggerId);
      }
      else
      {
        this.profileActivity.onFollowStatusChanged(this.followStatus, this.position);
        this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(localJSONObject));
      }
      this.profileActivity.bindProfile();
    }
  }
}
