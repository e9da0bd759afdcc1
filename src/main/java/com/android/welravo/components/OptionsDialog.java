/*
 * Shows options in an AlertDialog list. An adapter over the option list builds each row with the
 * shared row helper, and rebinds a recycled row instead of making a new one. The dialog's click
 * handler passes the tapped position and that option's title to the listener. A null list is
 * treated as empty.
 */
package com.android.welravo.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.kirusa.components.options.OptionItem;
import com.android.kirusa.components.util.ViewHelper;

import java.util.Collections;
import java.util.List;

/**
 * A dialog listing options; a tap closes it and reports the option's position and title.
 */
public class OptionsDialog extends DialogFragment {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, String text);
    }

    private final List<? extends OptionItem> options;
    private final OnOptionSelectedListener listener;

    public OptionsDialog(List<? extends OptionItem> options, OnOptionSelectedListener listener) {
        // Null becomes an empty list, so the adapter's count is 0 instead of failing.
        this.options = options != null ? options : Collections.<OptionItem>emptyList();
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return options.size();
            }

            @Override
            public Object getItem(int position) {
                return options.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position serves as the item's id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows from createOptionRow are TextViews, so a recycled one only needs its text
                // and icon replaced; anything else gets a new row.
                if (convertView instanceof TextView) {
                    ViewHelper.bindOptionRow((TextView) convertView, options.get(position));
                    return convertView;
                }
                return ViewHelper.createOptionRow(parent.getContext(), options.get(position));
            }
        };
        // An AlertDialog closes itself after an adapter item is clicked, so the listener need not
        // dismiss it.
        return new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which is the tapped row's adapter position, so it indexes the same
                            // list the rows were built from.
                            listener.onOptionSelected(which, options.get(which).getTitle());
                        }
                    }
                })
                .create();
    }
}
