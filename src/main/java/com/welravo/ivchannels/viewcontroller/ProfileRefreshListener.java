/*
 * Swipe-to-refresh handler for the profile: with a network and permission to view all posts, it
 * loads newer posts; otherwise it stops the spinner and shows a message.
 */
package com.welravo.ivchannels.viewcontroller;

import android.support.v4.widget.SwipeRefreshLayout;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.utils.AppUtils;

final class ProfileRefreshListener
  implements SwipeRefreshLayout.OnRefreshListener
{
  final ProfileDetailsActivity profileActivity;

  ProfileRefreshListener(ProfileDetailsActivity activity)
  {
    this.profileActivity = activity;
  }

  @Override
  public final void onRefresh()
  {
    if (AppUtils.isNetworkAvailable(this.profileActivity.context))
    {
      if (this.profileActivity.canViewAllPosts())
      {
        // Only this path leaves the refresh indicator running; the other two paths turn it off at
        // once.
        this.profileActivity.loadNewerPosts();
        return;
      }
      this.profileActivity.swipeRefresh.setRefreshing(false);
      this.profileActivity.showMessageIfResumed(this.profileActivity.getString(R.string.follow_to_get_all_post));
      return;
    }
    // When offline, it shows the connection message, while a missing right to view shows the
    // follow-to-see-all message.
    this.profileActivity.swipeRefresh.setRefreshing(false);
    this.profileActivity.showMessageIfResumed(this.profileActivity.getString(R.string.string_check_internet_connection));
  }
}
