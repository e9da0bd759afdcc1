package com.welravo.ivchannels.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

public class GridAutofitLayoutManager extends GridLayoutManager {
    /* Column width in pixels used to compute the span count */
    private float columnWidth;

    private boolean needsSpanCountUpdate = true;
    private int lastWidth, lastHeight;

    /**
     * Constructor with the given column width in pixels.
     *
     * @param context The current context.
     * @param colWidth The column width; a non-positive value falls back to 48dp.
     */
    public GridAutofitLayoutManager(Context context, float colWidth) {
        /* Initially set spanCount to 1, will be changed automatically later. */
        super(context, 1);
        if (colWidth <= 0)
          colWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources()
              .getDisplayMetrics()); // Allow minimum column width of 48dp.
        if (colWidth > 0 && colWidth != columnWidth) {
            columnWidth = colWidth;
            needsSpanCountUpdate = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        /*
         * On the first layout with a size after the column width was set, and whenever the size
         * changes, recalculate the span count from the available space and {@link #columnWidth}.
         */
        if (needsSpanCountUpdate || getWidth() != lastWidth || getHeight() != lastHeight) {

            if (columnWidth > 0 && getWidth() > 0 && getHeight() > 0) {
                final int totalWidth, totalPadding;
                if (getOrientation() == VERTICAL) {
                    totalWidth = getWidth() - getPaddingRight();
                    totalPadding = getPaddingLeft();
                } else {
                    totalWidth = getHeight() - getPaddingTop();
                    totalPadding = getPaddingBottom();
                }
                setSpanCount((int) Math.max(1f, (totalWidth - totalPadding) / columnWidth));

                needsSpanCountUpdate = false;
                lastWidth = getWidth();
                lastHeight = getHeight();
            }
        }

        super.onLayoutChildren(recycler, state);
    }

}
