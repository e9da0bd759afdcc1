/*
 * Volley success handler for following a post's original blogger. A status field in the response
 * counts as success: the follow cache is updated and the upper-cased status is applied to that
 * user id. Without the field, the status given at construction is restored and the error is shown.
 */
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

  ProfileOriginalFollowResponseListener(ProfileDetailsActivity activity, long userId, String followStatus)
  {
    this.profileActivity = activity;
    this.userId = userId;
    this.followStatus = followStatus;
  }

  @Override
  public final void onResponse(JSONObject response)
  {
    if (response.has("status"))
    {
      AppUtils.updateFollowCache(this.userId, response);
      String status = AppUtils.getJsonString(response, "status").toUpperCase();
      this.profileActivity.updateFollowStatus(this.userId, status);
      return;
    }
    this.profileActivity.updateFollowStatus(this.userId, this.followStatus);
    this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(response));
  }
}
