/*
 * Adapter callback for reaching the end of the profile post list. When online, it either shows a
 * follow-to-see-all footer or loads older posts; when offline, it shows a connection message in
 * the footer.
 */
package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.adapter.DefaultImages;
import com.welravo.ivchannels.utils.AppUtils;

final class ProfilePostsLoadMoreListener
  implements DefaultImages.LoadMoreListener
{
  final ProfileDetailsActivity profileActivity;

  ProfilePostsLoadMoreListener(ProfileDetailsActivity activity)
  {
    this.profileActivity = activity;
  }

  @Override
  public final void onLoadMore()
  {
    if (AppUtils.isNetworkAvailable())
    {
      if (!this.profileActivity.canViewAllPosts())
      {
        this.profileActivity.adapter.setFooterText(this.profileActivity.getString(R.string.follow_to_get_all_post));
        return;
      }
      // A load already in progress makes the call do nothing, which prevents a second request for
      // the same page.
      if (!this.profileActivity.isLoadingPosts)
      {
        this.profileActivity.loadOlderPosts();
        return;
      }
    }
    else
    {
      this.profileActivity.adapter.setFooterText(this.profileActivity.getString(R.string.string_check_internet_connection));
    }
  }
}
