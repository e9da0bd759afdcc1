package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.listeners.ActionListener;

final class CommentsActivity$10 implements ActionListener {

    final CommentsActivity activity;

    CommentsActivity$10(CommentsActivity activity) {
        this.activity = activity;
    }

}
