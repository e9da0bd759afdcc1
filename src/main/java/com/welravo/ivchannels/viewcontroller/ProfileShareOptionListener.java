/*
 * Handles the share options dialog for the post at the position fixed at construction. Option 0
 * reposts it, and option 1 opens QuotePostActivity. Other options do nothing.
 */
package com.welravo.ivchannels.viewcontroller;

import android.content.Intent;

import com.android.welravo.components.OptionsDialog;
import com.welravo.ivchannels.config.AppConstants;

final class ProfileShareOptionListener
  implements OptionsDialog.OnOptionSelectedListener
{
  final ProfileDetailsActivity profileActivity;
  final int position;

  ProfileShareOptionListener(ProfileDetailsActivity activity, int position)
  {
    this.profileActivity = activity;
    this.position = position;
  }

  @Override
  public final void onOptionSelected(int option, String text)
  {
    switch (option)
    {
    case 0:
      this.profileActivity.repost(this.position);
      break;
    case 1:
    {
      // The intent carries the post, the current follow state and a flag that it was opened from
      // the profile view.
      Intent localIntent = new Intent(this.profileActivity.getApplicationContext(), QuotePostActivity.class);
      localIntent.putExtra("blog_data", this.profileActivity.blogs.get(this.position));
      localIntent.putExtra("follow_status", this.profileActivity.isFollowing());
      localIntent.putExtra("open_through_view_profile", true);
      // The quote result comes back to the profile activity under REQUEST_CODE_QUOTE_POST.
      this.profileActivity.startActivityForResult(localIntent, AppConstants.REQUEST_CODE_QUOTE_POST);
      break;
    }
    default:
      break;
    }
  }
}
