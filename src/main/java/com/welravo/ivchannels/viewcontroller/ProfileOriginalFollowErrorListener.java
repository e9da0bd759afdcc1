/*
 * Volley error handler for following a post's original blogger. It restores, for that user id, the
 * follow status this listener was built with and shows the request's error message. Unlike the
 * profile follow error handler, it does not check blogger for null.
 */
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

  ProfileOriginalFollowErrorListener(ProfileDetailsActivity activity, long userId, String followStatus)
  {
    this.profileActivity = activity;
    this.userId = userId;
    this.followStatus = followStatus;
  }

  @Override
  public final void onErrorResponse(VolleyError error)
  {
    this.profileActivity.updateFollowStatus(this.userId, this.followStatus);
    this.profileActivity.showMessageIfResumed(AppUtils.getErrorMessage(error));
  }
}
