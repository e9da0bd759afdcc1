/*
 * Popup menu handler for another user's post: hide and report each open their own confirmation for
 * the stored post, and other items do nothing.
 */
package com.welravo.ivchannels.viewcontroller;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.BlogsItemData;

final class ProfileReportMenuListener
  implements PopupMenu.OnMenuItemClickListener
{
  final ProfileDetailsActivity profileActivity;
  final BlogsItemData blog;

  ProfileReportMenuListener(ProfileDetailsActivity activity, BlogsItemData blog)
  {
    this.profileActivity = activity;
    this.blog = blog;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    switch (paramMenuItem.getItemId())
    {
    case R.id.action_blog_hide:
      this.profileActivity.confirmHidePost(this.blog);
      break;
    case R.id.action_blog_report:
      this.profileActivity.confirmReportPost(this.blog);
      break;
    default:
      break;
    }
    // It returns true for every item, including unknown ones, so each click counts as handled.
    return true;
  }
}
