/*
 * Builds a PopupMenu on the anchor with one menu item per option. Each item uses the option's list
 * index as both its id and its order. A tap reports that index and the item's title, and show()
 * displays the menu. A null list gives an empty menu.
 */
package com.android.welravo.components;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.android.kirusa.components.options.OptionItem;

import java.util.List;

/**
 * A popup menu of options shown at an anchor view; a tap reports the option's position and title.
 */
public class OptionsPopup {

    public interface OnItemSelectedListener {
        void onItemSelected(int id, String name);
    }

    private final PopupMenu popupMenu;

    public OptionsPopup(View anchor, List<? extends OptionItem> items, final OnItemSelectedListener listener) {
        popupMenu = new PopupMenu(anchor.getContext(), anchor);
        Menu menu = popupMenu.getMenu();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                OptionItem item = items.get(i);
                // Using the index as id lets the click handler hand back the option's position;
                // using it as order keeps the list order.
                menu.add(Menu.NONE, i, i, item.getTitle()).setIcon(item.getIcon());
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (listener != null) {
                    // String.valueOf turns a null title into "null" rather than passing null.
                    listener.onItemSelected(menuItem.getItemId(), String.valueOf(menuItem.getTitle()));
                }
                // Returning true marks each tap handled, even when no listener is set.
                return true;
            }
        });
    }

    public void show() {
        popupMenu.show();
    }
}
