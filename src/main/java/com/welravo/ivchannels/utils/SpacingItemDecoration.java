/*
 * Sets each row's bottom offset from its adapter position and the adapter's item count. The gap is
 * turned from dp into pixels once, when the decoration is built.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of 8 dp below every row of a list except the last.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(Context context) {
        // At density 2.0 the gap is 16 px. Math.round keeps fractional densities whole, so density
        // 1.5 gives 12 px.
        spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // A view with no adapter position gets no gap. In a list of 5, positions 0 to 3 get the
        // gap and position 4 gets none.
        outRect.set(0, 0, 0, position != RecyclerView.NO_POSITION && position < count - 1 ? spacing : 0);
    }
}
