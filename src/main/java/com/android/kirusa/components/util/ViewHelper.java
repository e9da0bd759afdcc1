/*
 * Static helpers for the components: resolving drawables through AppCompat, shortening large
 * counts with K/M/B suffixes, picking a count's plural word, and building the text rows shown by
 * the option dialog and bottom sheet. createOptionRow sets a row's look once and then calls
 * bindOptionRow. A recycled row can call bindOptionRow alone to show another option.
 */
package com.android.kirusa.components.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.android.kirusa.components.options.OptionItem;
import com.welravo.ivchannels.R;

import java.util.Locale;

/**
 * Helpers shared by the components: drawables by id, counts for display and the rows of option lists.
 */
public final class ViewHelper {

    /** What a count counts; each unit has its own singular and plural word. */
    public enum CountUnit {
        LIKE(R.plurals.components_count_like),
        SHARE(R.plurals.components_count_share),
        COMMENT(R.plurals.components_count_comment);

        /**
         * The plurals resource holding this unit's singular and plural forms.
         */
        final int pluralsId;

        CountUnit(int pluralsId) {
            this.pluralsId = pluralsId;
        }
    }

    /**
     * Index 0 means one division by 1000, 1 two and 2 three; counts past billions stay in B, e.g.
     * 5000000000000 gives 5000B.
     */
    private static final String[] SUFFIXES = {"K", "M", "B"};

    private ViewHelper() {
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return AppCompatResources.getDrawable(context, drawableId);
    }

    /** 999 stays 999; 1200 becomes 1.2K, 15000 15K, 2500000 2.5M. */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        double value = count;
        int index = -1;
        // Divides by 1000 until the value is below 1000 or the suffixes run out. For example,
        // 2500000 becomes 2500 with index 0, then 2.5 with index 1, giving "M".
        while (value >= 1000 && index < SUFFIXES.length - 1) {
            value /= 1000;
            index++;
        }
        // Rounds down to one decimal, so 1999 shows as 1.9K rather than 2.0K. A whole result drops
        // the decimal, so 15000 gives "15K". Locale.US keeps a point as the separator.
        double rounded = Math.floor(value * 10) / 10;
        String number = rounded == Math.floor(rounded)
                ? String.valueOf((long) rounded) : String.format(Locale.US, "%.1f", rounded);
        return number + SUFFIXES[index];
    }

    /** The unit's word for the count: "Like" for one, "Likes" otherwise. */
    public static String formatCount(Context context, long count, CountUnit unit) {
        // Clamps to the int range that getQuantityString takes. The quantity only chooses the
        // plural form; no format arguments are passed.
        int quantity = count > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) count;
        return context.getResources().getQuantityString(unit.pluralsId, quantity);
    }

    /** A tappable row showing the option's icon and title. */
    public static TextView createOptionRow(Context context, OptionItem item) {
        TextView row = new TextView(context);
        // Sizes are dp converted to pixels: 24dp side padding, 12dp vertical padding, a 48dp
        // minimum height and 24dp between icon and text. At density 2 the side padding is 48px.
        float density = context.getResources().getDisplayMetrics().density;
        int horizontal = (int) (24 * density);
        int vertical = (int) (12 * density);
        row.setPadding(horizontal, vertical, horizontal, vertical);
        row.setMinHeight((int) (48 * density));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setCompoundDrawablePadding((int) (24 * density));
        // Uses the theme's selectable background so the row shows touch feedback. The TypedArray
        // is recycled once the drawable is read.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        row.setBackground(a.getDrawable(0));
        a.recycle();
        bindOptionRow(row, item);
        return row;
    }

    public static void bindOptionRow(TextView row, OptionItem item) {
        row.setText(item.getTitle());
        Drawable icon = item.getIcon();
        // Compound drawables draw only with bounds set, so the icon is sized to a 24dp square. A
        // null icon clears any icon left from an earlier bind.
        if (icon != null) {
            int size = (int) (24 * row.getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
        }
        // Relative placement puts the icon on the start side, so it follows the layout direction.
        row.setCompoundDrawablesRelative(icon, null, null, null);
    }
}
