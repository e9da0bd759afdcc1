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
  public final void onScrolled(RecyclerView paramRecyclerView, int paramInt1, int paramInt2)
  {
    super.onScrolled(paramRecyclerView, paramInt1, paramInt2);
    this.profileActivity.stopInvisibleMedia();
  }
}
