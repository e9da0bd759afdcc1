/*
 * The rows of FollowAndFollwingActivity, a blogger's followers or followings: the rows of
 * DiscoverUserAdapter, with the footer's text set as its message.
 */
package com.welravo.ivchannels.adapter;

import android.view.View;

import com.welravo.ivchannels.pojo.DiscoverUser;

import java.util.ArrayList;

public class FollowListAdapter extends DiscoverUserAdapter {

    public FollowListAdapter(ArrayList<DiscoverUser> users, View.OnClickListener clickListener, int pageType) {
        super(null, users, clickListener);
    }

    public void setFooterMessage(String message) {
        setFooterText(message);
    }
}
