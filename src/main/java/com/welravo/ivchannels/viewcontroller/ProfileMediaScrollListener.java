/*
 * Scroll callback for the profile post list: after each scroll step, it asks
 * ProfileDetailsActivity to stop any media that is no longer visible.
 */
package com.welravo.ivchannels.viewcontroller;

import android.support.v7.widget.RecyclerView;

final class ProfileMediaScrollListener extends RecyclerView.OnScrollListener
{
  final ProfileDetailsActivity profileActivity;

  ProfileMediaScrollListener(ProfileDetailsActivity activity)
  {
    this.profileActivity = activity;
  }

  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
  {
    super.onScrolled(recyclerView, dx, dy);
    this.profileActivity.stopInvisibleMedia();
  }
}
