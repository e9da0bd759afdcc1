/*
 * Volley success handler for a follow request on the profile, acting only while the activity's
 * blogger is non-null. A response with a status field counts as success: the follow cache is
 * updated, and the status is stored, applied and followed by a blogger reload. A response without
 * that field restores the status and count given at construction and shows the error. In both
 * cases the profile is rebound.
 */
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
  final int followerCount;

  ProfileFollowResponseListener(ProfileDetailsActivity activity, long userId, String followStatus, int followerCount)
  {
    this.profileActivity = activity;
    this.userId = userId;
    this.followStatus = followStatus;
    this.followerCount = followerCount;
  }

  @Override
  public final void onResponse(JSONObject response)
  {
    if (this.profileActivity.blogger != null)
    {
      if (response.has("status"))
      {
        AppUtils.updateFollowCache(this.userId, response);
        // Upper-casing lets a reply of "f" match the "F" case in the profile click handler; the
        // same value goes to both the activity and the blogger.
        this.profileActivity.followStatus = AppUtils.getJsonString(response, "status").toUpperCase();
        this.profileActivity.blogger.setFollowStatus(this.profileActivity.followStatus);
        this.profileActivity.applyFollowStatus(this.profileActivity.followStatus);
        this.profileActivity.loadBlogger(this.profileActivity.bloggerId);
      }
      else
      {
        this.profileActivity.onFollowStatusChanged(this.followStatus, this.followerCount);
        this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(response));
      }
      this.profileActivity.bindProfile();
    }
  }
}
