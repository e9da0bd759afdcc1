/*
 * Shows options as a vertical list of rows inside a bottom sheet. Each row is built by the shared
 * row helper. When tapped, a row closes the sheet and then passes its position and title to the
 * listener. The list and listener are fixed at construction, and a null list gives an empty sheet.
 */
package com.android.kirusa.components;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.kirusa.components.options.OptionItem;
import com.android.kirusa.components.util.ViewHelper;

import java.util.Collections;
import java.util.List;

/**
 * A bottom sheet listing options; a tap closes it and reports the option's position and title.
 */
public class OptionsBottomSheet extends BottomSheetDialogFragment {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, String text);
    }

    private final List<? extends OptionItem> options;
    private final OnOptionSelectedListener listener;

    public OptionsBottomSheet(List<? extends OptionItem> options, OnOptionSelectedListener listener) {
        // A null list becomes an empty one, so onCreateView can loop without a null check.
        this.options = options != null ? options : Collections.<OptionItem>emptyList();
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < options.size(); i++) {
            // Final copies of the index and item are captured by the click handler, because the
            // changing loop variable cannot be.
            final int position = i;
            final OptionItem item = options.get(i);
            TextView row = ViewHelper.createOptionRow(inflater.getContext(), item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is asked to close before the listener runs, so a listener that
                    // opens another dialog does so after the dismissal has begun.
                    dismiss();
                    if (listener != null) {
                        listener.onOptionSelected(position, item.getTitle());
                    }
                }
            });
            // Each row spans the sheet's width and is as tall as its content, never less than the
            // helper's 48dp minimum.
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return list;
    }
}
