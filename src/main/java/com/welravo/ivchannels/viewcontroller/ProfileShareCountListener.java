/*
 * Routes adapter item actions on the profile list to the activity. Like and share taps go to
 * refreshLikeView and showShareOptions. The two share variants call openBlogShare for the post at
 * that position with the current follow state.
 */
package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.adapter.DefaultImages;
import com.welravo.ivchannels.utils.AppUtils;

final class ProfileShareCountListener
  implements DefaultImages.ItemActionListener
{
  final ProfileDetailsActivity profileActivity;

  ProfileShareCountListener(ProfileDetailsActivity activity)
  {
    this.profileActivity = activity;
  }

  @Override
  public final void onLikeClick(int position)
  {
    this.profileActivity.refreshLikeView(position);
  }

  @Override
  public final void onShareClick(int position)
  {
    this.profileActivity.showShareOptions(position);
  }

  @Override
  public final void onItemShare(int position)
  {
    // The only difference from onItemShareOpen is the fourth argument: true here, false there.
    AppUtils.openBlogShare(this.profileActivity, this.profileActivity.blogs.get(position), this.profileActivity.isFollowing(), true, true);
  }

  @Override
  public final void onItemShareOpen(int position)
  {
    AppUtils.openBlogShare(this.profileActivity, this.profileActivity.blogs.get(position), this.profileActivity.isFollowing(), false, true);
  }
}
