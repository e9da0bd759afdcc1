package com.android.kirusa.components.menu;

import android.graphics.drawable.Drawable;

import com.android.kirusa.components.options.OptionItem;

/**
 * A menu entry is an option under the name the menu callers use, so one list serves every option view.
 */
public class MenuEntry extends OptionItem {

    public MenuEntry(String title, Drawable icon) {
        super(title, icon);
    }
}
