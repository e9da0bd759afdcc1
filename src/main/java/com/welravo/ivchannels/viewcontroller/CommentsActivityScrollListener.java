/*
 * Scroll callback for the comments list: after every scroll step, in either direction, it asks the
 * owning CommentsActivity to stop playback that is off screen.
 */
package com.welravo.ivchannels.viewcontroller;

import android.support.v7.widget.RecyclerView;

final class CommentsActivityScrollListener extends RecyclerView.OnScrollListener {

    final CommentsActivity activity;

    CommentsActivityScrollListener(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.activity.stopPlaybackIfOffScreen();
    }

}
