/*
 * Single click handler for the profile screen. It reads the clicked view's Integer tag as a list
 * position, or -1 when there is no tag, then switches on the view id. Depending on the id, it
 * opens profiles or follower lists, shows menus, follows bloggers, plays audio, reloads, or pages
 * in older posts. All state it reads and changes lives on ProfileDetailsActivity, such as blogs,
 * followStatus, currentAudioPosition and the adapter.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.AudioPlayer;

final class ProfileClickListener
  implements View.OnClickListener
{
  final ProfileDetailsActivity profileActivity;

  ProfileClickListener(ProfileDetailsActivity paramProfileDetailsActivity)
  {
    this.profileActivity = paramProfileDetailsActivity;
  }

  @Override
  public final void onClick(View view)
  {
    // Untagged views get position -1; the view-more case returns early on a negative position.
    Object tag = view.getTag();
    int position;
    if (tag != null)
      position = ((Integer)view.getTag()).intValue();
    else
      position = -1;
    switch (view.getId())
    {
    case R.id.civ_profile_pic:
    case R.id.tv_display_name:
      // Both the picture and the name open the profile of the blogger of the post at the tagged
      // position.
      this.profileActivity.openProfileInfo(this.profileActivity.blogs.get(position).getBloggerId());
      return;
    case R.id.civ_profile_pic_edit:
      this.profileActivity.showPhotoOptions();
      return;
    case R.id.following_ll:
    {
      // Stops media, then opens the follow list for this profile's bloggerId; this case and the
      // next differ only in pageType, 2 here and 1 there.
      this.profileActivity.stopMedia();
      Intent localIntent = new Intent(this.profileActivity, FollowAndFollwingActivity.class);
      localIntent.putExtra("pageType", 2);
      localIntent.putExtra("blogger_id", this.profileActivity.bloggerId);
      this.profileActivity.startActivity(localIntent);
      return;
    }
    case R.id.follows_ll:
    {
      this.profileActivity.stopMedia();
      Intent localIntent = new Intent(this.profileActivity, FollowAndFollwingActivity.class);
      localIntent.putExtra("pageType", 1);
      localIntent.putExtra("blogger_id", this.profileActivity.bloggerId);
      this.profileActivity.startActivity(localIntent);
      return;
    }
    case R.id.ib_user_overflow:
      this.profileActivity.showPostOptions(view, position);
      return;
    case R.id.iv_follow_status:
    {
      // Ignores the tap until profile data can be used: it goes on if the blogger was loaded, or
      // if a blogger object reports sufficient data.
      if ((!this.profileActivity.bloggerLoaded) && ((this.profileActivity.blogger == null) || (!this.profileActivity.blogger.isSufficientData())))
        return;
      String str = this.profileActivity.followStatus;
      // Status "F" starts a follow, "P" does nothing, and any other value asks for confirmation
      // before an unfollow.
      switch (str)
      {
      case "F":
        // followBlogger gets the current status and follower count along with the id.
        this.profileActivity.followBlogger( this.profileActivity.bloggerId, this.profileActivity.followStatus, this.profileActivity.blogger.getFollowerCount());
        return;
      case "P":
        break;
      default:
        this.profileActivity.confirmUnfollow();
        break;
      }
      return;
    }
    case R.id.iv_org_blogger_follow:
      // Follows or unfollows the original blogger of the tagged post, passing that post's stored
      // follow status.
      this.profileActivity.followOriginalBlogger(this.profileActivity.blogs.get(position).getBloggerId(), this.profileActivity.blogs.get(position).getOrigBloggerFollowStatus());
      return;
    case R.id.iv_play_pause:
    {
      // Marks the tapped row as selected in the adapter before deciding whether to stop or start
      // audio.
      this.profileActivity.adapter.selectedPosition = position;
      AudioPlayer.prepare();
      // When a different item is playing, stopCurrentAudio(true) stops it and control falls
      // through to start the tapped one.
      if (AudioPlayer.isPlaying())
      {
        // tapping the item that is already playing stops it
        if (this.profileActivity.currentAudioPosition == position)
        {
          this.profileActivity.stopCurrentAudio(false);
          return;
        }
        this.profileActivity.stopCurrentAudio(true);
      }
      // The row that was playing before has its played duration reset to 0 and is redrawn. For
      // example, moving from row 3 to row 5 resets and redraws row 3.
      if ((this.profileActivity.currentAudioPosition >= 0) && (this.profileActivity.currentAudioPosition != position))
      {
        ((BlogsItemData)this.profileActivity.blogs.get(this.profileActivity.currentAudioPosition)).setPlayedDuration(0);
        this.profileActivity.adapter.notifyItemChanged(this.profileActivity.currentAudioPosition);
      }
      this.profileActivity.currentAudioPosition = position;
      ProfileDetailsActivity localProfileDetailsActivity = this.profileActivity;
      if ((localProfileDetailsActivity.blogs != null) && (localProfileDetailsActivity.blogs.size() > 0))
      {
        BlogsItemData localBlogsItemData = localProfileDetailsActivity.blogs.get(localProfileDetailsActivity.currentAudioPosition);
        if (localBlogsItemData != null)
        {
          // If getAudioView finds no view, nothing resumes, though currentAudioPosition already
          // points at the new row.
          localProfileDetailsActivity.currentAudioView = AppUtils.getAudioView(localProfileDetailsActivity.layoutManager, localProfileDetailsActivity.recyclerView, localProfileDetailsActivity.currentAudioPosition, localBlogsItemData);
          if (localProfileDetailsActivity.currentAudioView != null)
          {
            localProfileDetailsActivity.currentAudioView.setModel(localBlogsItemData);
            localProfileDetailsActivity.currentAudioView.resume();
          }
        }
      }
      return;
    }
    case R.id.ll_profile_root:
      // A tap on the root layout breaks out with no action.
      break;
    case R.id.ll_progress_status:
      // Only an empty list triggers a retry. The progress bar and loading text become visible (0
      // is View.VISIBLE), and both posts and the blogger reload; if items are present, the tap is
      // ignored.
      if (this.profileActivity.adapter.getItemCount() == 0)
      {
        this.profileActivity.progressBar.setVisibility(0);
        this.profileActivity.errorStatusText.setVisibility(0);
        this.profileActivity.errorStatusText.setText(this.profileActivity.getString(R.string.loading));
        this.profileActivity.loadPosts();
        this.profileActivity.loadBlogger(this.profileActivity.bloggerId);
        break;
      }
      return;
    case R.id.rl_view_more:
      if (position < 0)
        return;
      // When canViewAllPosts is false, the tap does nothing.
      if (this.profileActivity.canViewAllPosts())
      {
        // The footer text and spinner are fetched from the row at this position and stored on the
        // activity before any loading starts.
        this.profileActivity.viewMoreText = AppUtils.getViewMoreText(this.profileActivity.layoutManager, this.profileActivity.recyclerView, position);
        this.profileActivity.viewMoreProgress = AppUtils.getViewMoreProgress(this.profileActivity.layoutManager, this.profileActivity.recyclerView, position);
        if (AppUtils.isNetworkAvailable((Context)this.profileActivity.context))
        {
          this.profileActivity.viewMoreText.setText(this.profileActivity.getString(R.string.string_loading));
          this.profileActivity.viewMoreProgress.setVisibility(0);
          this.profileActivity.loadOlderPosts();
          return;
        }
        // When offline, it hides the spinner (8 is View.GONE) and shows the connection message
        // instead of loading.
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
