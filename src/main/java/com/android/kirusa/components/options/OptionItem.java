package com.android.kirusa.components.options;

import android.graphics.drawable.Drawable;

/**
 * One choice shown by the option lists (dialogs, bottom sheet, popup): a title and an optional icon.
 */
public class OptionItem {

    private final String title;
    private final Drawable icon;

    public OptionItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
