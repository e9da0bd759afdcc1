package com.android.welravo.components;

import com.android.kirusa.components.options.OptionItem;

import java.util.List;

/**
 * The options dialog offering the ways to share a post.
 */
public class ShareOptionsDialog extends OptionsDialog {

    public ShareOptionsDialog(List<? extends OptionItem> options, OnOptionSelectedListener listener) {
        super(options, listener);
    }
}
