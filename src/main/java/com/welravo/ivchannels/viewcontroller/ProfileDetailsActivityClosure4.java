package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.AudioPlayer;

final class ProfileDetailsActivityClosure4
  implements View.OnClickListener
{
  final ProfileDetailsActivity profileActivity;

  ProfileDetailsActivityClosure4(ProfileDetailsActivity paramProfileDetailsActivity)
  {
    this.profileActivity = paramProfileDetailsActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    Object localObject = paramView.getTag();
    int i;
    if (localObject != null)
      i = ((Integer)paramView.getTag()).intValue();
    else
      i = -1;
    switch (paramView.getId())
    {
    case R.id.civ_profile_pic:
    case R.id.tv_display_name:
      ProfileDetailsActivity.access$2800(this.profileActivity, ((BlogsItemData)this.profileActivity.blogs.get(i)).getBloggerId());
      return;
    case R.id.civ_profile_pic_edit:
      ProfileDetailsActivity.access$5600(this.profileActivity);
      return;
    case R.id.following_ll:
    {
      ProfileDetailsActivity.access$6700(this.profileActivity);
      Intent localIntent = new Intent(this.profileActivity, FollowAndFollwingActivity.class);
      localIntent.putExtra("pageType", 2);
      localIntent.putExtra("blogger_id", this.profileActivity.bloggerId);
      this.profileActivity.startActivity(localIntent);
      return;
    }
    case R.id.follows_ll:
    {
      ProfileDetailsActivity.access$6700(this.profileActivity);
      Intent localIntent = new Intent(this.profileActivity, FollowAndFollwingActivity.class);
      localIntent.putExtra("pageType", 1);
      localIntent.putExtra("blogger_id", this.profileActivity.bloggerId);
      this.profileActivity.startActivity(localIntent);
      return;
    }
    case R.id.ib_user_overflow:
      ProfileDetailsActivity.access$3100(this.profileActivity, paramView, i);
      return;
    case R.id.iv_follow_status:
    {
      if ((!this.profileActivity.followStatusLoaded) && ((this.profileActivity.userProfile == null) || (!this.profileActivity.userProfile.isSufficientData())))
        return;
      String str = this.profileActivity.followStatus;
      switch (str)
      {
      case "F":
        ProfileDetailsActivity.access$3000(this.profileActivity, this.profileActivity.bloggerId, this.profileActivity.followStatus, this.profileActivity.userProfile.getFollowerCount());
        return;
      case "P":
        break;
      default:
        ProfileDetailsActivity.access$6900(this.profileActivity);
        break;
      }
      return;
    }
    case R.id.iv_org_blogger_follow:
      ProfileDetailsActivity.access$3900(this.profileActivity, ((BlogsItemData)this.profileActivity.blogs.get(i)).getBloggerId(), ((BlogsItemData)this.profileActivity.blogs.get(i)).getOrigBloggerFollowStatus());
      return;
    case R.id.iv_play_pause:
    {
      this.profileActivity.adapter.selectedPosition = i;
      AudioPlayer.prepare();
      if (AudioPlayer.isPlaying())
      {
        // tapping the item that is already playing stops it
        if (this.profileActivity.playingPosition == i)
        {
          this.profileActivity.setAudioPlaying(false);
          return;
        }
        this.profileActivity.setAudioPlaying(true);
      }
      if ((this.profileActivity.playingPosition >= 0) && (this.profileActivity.playingPosition != i))
      {
        ((BlogsItemData)this.profileActivity.blogs.get(this.profileActivity.playingPosition)).setPlayedDuration(0);
        this.profileActivity.adapter.notifyItemChanged(this.profileActivity.playingPosition);
      }
      this.profileActivity.playingPosition = i;
      ProfileDetailsActivity localProfileDetailsActivity = this.profileActivity;
      if ((localProfileDetailsActivity.blogs != null) && (localProfileDetailsActivity.blogs.size() > 0))
      {
        BlogsItemData localBlogsItemData = localProfileDetailsActivity.blogs.get(localProfileDetailsActivity.playingPosition);
        if (localBlogsItemData != null)
        {
          localProfileDetailsActivity.audioView = AppUtils.getAudioView(localProfileDetailsActivity.itemContext, localProfileDetailsActivity.recyclerView, localProfileDetailsActivity.playingPosition, localBlogsItemData);
          if (localProfileDetailsActivity.audioView != null)
          {
            localProfileDetailsActivity.audioView.setModel(localBlogsItemData);
            localProfileDetailsActivity.audioView.startPlayback();
          }
        }
      }
      return;
    }
    case R.id.ll_profile_root:
      break;
    case R.id.ll_progress_status:
      if (this.profileActivity.adapter.getItemCount() == -1)
      {
        this.profileActivity.progressView.setVisibility(0);
        this.profileActivity.statusText.setVisibility(0);
        this.profileActivity.statusText.setText(this.profileActivity.getString(R.string.loading));
        ProfileDetailsActivity.access$2100(this.profileActivity);
        this.profileActivity.loadProfile();
        break;
      }
      return;
    case R.id.rl_view_more:
      if (i < 0)
        return;
      if (this.profileActivity.canViewAllPosts())
      {
        this.profileActivity.viewMoreText = AppUtils.getViewMoreText(this.profileActivity.itemContext, this.profileActivity.recyclerView, i);
        this.profileActivity.viewMoreProgress = AppUtils.getViewMoreProgress(this.profileActivity.itemContext, this.profileActivity.recyclerView, i);
        if (AppUtils.isNetworkAvailable((Context)this.profileActivity.context))
        {
          this.profileActivity.viewMoreText.setText(this.profileActivity.getString(R.string.string_loading));
          this.profileActivity.viewMoreProgress.setVisibility(0);
          ProfileDetailsActivity.access$4400(this.profileActivity);
          return;
        }
        this.profileActivity.viewMoreProgress.setVisibility(8);
        this.profileActivity.viewMoreText.setText(this.profileActivity.getString(R.string.string_check_internet_connection));
        return;
      }
      return;
    default:
      return;
    }
  }
}
