package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.adapter.DefaultImages;
import com.welravo.ivchannels.pojo.BlogsItemData;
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
  public final void onItemPlayToggle(int paramInt)
  {
    this.profileActivity.refreshLikeView(paramInt);
  }

  @Override
  public final void onItemRefresh(int paramInt)
  {
    this.profileActivity.showShareOptions(paramInt);
  }

  @Override
  public final void onItemShare(int paramInt)
  {
    AppUtils.openBlogShare(this.profileActivity, (BlogsItemData)this.profileActivity.blogs.get(paramInt), this.profileActivity.isFollowing(), true, true);
  }

  @Override
  public final void onItemShareOpen(int paramInt)
  {
    AppUtils.openBlogShare(this.profileActivity, (BlogsItemData)this.profileActivity.blogs.get(paramInt), this.profileActivity.isFollowing(), false, true);
  }
}
