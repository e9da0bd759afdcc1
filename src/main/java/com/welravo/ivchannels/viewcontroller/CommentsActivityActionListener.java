/*
 * Ties an ActionListener to a CommentsActivity and overrides nothing, so it behaves exactly as the
 * interface does.
 */
package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.listeners.ActionListener;

final class CommentsActivityActionListener implements ActionListener {

    final CommentsActivity activity;

    CommentsActivityActionListener(CommentsActivity activity) {
        this.activity = activity;
    }

}
