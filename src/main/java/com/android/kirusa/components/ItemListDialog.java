/*
 * Adapts the options dialog to two listener shapes. Each constructor wraps its listener in the
 * dialog's own selection listener, which forwards either the position alone or the position with
 * its title. A null listener is allowed, and taps are then ignored.
 */
package com.android.kirusa.components;

import com.android.kirusa.components.options.OptionItem;
import com.android.welravo.components.OptionsDialog;

import java.util.List;

/**
 * The options dialog for callers that want the chosen position, or the position and its title.
 */
public class ItemListDialog extends OptionsDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public interface ItemSelectListener {
        void onItemSelected(int position, String item);
    }

    /**
     * The two constructors differ only in listener type, so a literal null listener is ambiguous
     * at compile time and needs a cast to pick one.
     */
    public ItemListDialog(List<? extends OptionItem> items, final OnItemSelectedListener listener) {
        super(items, new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, String text) {
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
    }

    public ItemListDialog(List<? extends OptionItem> items, final ItemSelectListener listener) {
        super(items, new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, String text) {
                if (listener != null) {
                    listener.onItemSelected(position, text);
                }
            }
        });
    }
}
