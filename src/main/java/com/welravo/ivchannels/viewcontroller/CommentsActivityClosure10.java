package com.welravo.ivchannels.viewcontroller;

import com.welravo.ivchannels.listeners.ActionListener;

final class CommentsActivityClosure10 implements ActionListener {

    final CommentsActivity activity;

    CommentsActivityClosure10(CommentsActivity activity) {
        this.activity = activity;
    }

}
