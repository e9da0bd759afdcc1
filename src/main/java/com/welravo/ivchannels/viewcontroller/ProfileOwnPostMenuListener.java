/*
 * Popup menu handler for the user's own post: only the delete item acts, asking the profile screen
 * to confirm deletion of the stored post. Every click is reported as handled.
 */
package com.welravo.ivchannels.viewcontroller;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.BlogsItemData;

final class ProfileOwnPostMenuListener
  implements PopupMenu.OnMenuItemClickListener
{
  final ProfileDetailsActivity profileActivity;
  final BlogsItemData blog;

  ProfileOwnPostMenuListener(ProfileDetailsActivity activity, BlogsItemData blog)
  {
    this.profileActivity = activity;
    this.blog = blog;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    if (paramMenuItem.getItemId() == R.id.action_blog_delete)
      this.profileActivity.confirmDeletePost(this.blog);
    return true;
  }
}
