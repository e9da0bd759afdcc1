/*
 * Image view that, when view bounds adjustment is on and a drawable is set, sizes itself to the
 * drawable's aspect ratio along whichever dimension the parent leaves open. onMeasure works out
 * the open dimension from the fixed one. It clamps that result to the offered size unless an
 * ancestor delays child pressed state, and otherwise falls back to standard measurement. The flag
 * it checks is mirrored by the setAdjustViewBounds override.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

public class AdjustableImageView extends AppCompatImageView {



    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks up the parent chain while each parent is a ViewGroup and returns true at the first one
     * that reports delaying child pressed state. It stops at a null parent or at the first parent
     * that is not a ViewGroup.
     */
    private boolean hasDelayingParent() {
        ViewParent parent = getParent();
        while (parent != null && parent instanceof ViewGroup) {
            if (((ViewGroup) parent).shouldDelayChildPressedState()) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final Drawable d = getDrawable();
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (adjustViewBounds) {
            final int iw = d.getIntrinsicWidth();
            final int ih = d.getIntrinsicHeight();

            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            final int hm = MeasureSpec.getMode(heightMeasureSpec);
            final int wm = MeasureSpec.getMode(widthMeasureSpec);

            int width = widthSize;
            int height = heightSize;
            // Height fixed, width open: width follows the drawable's ratio. Example: a 200x100
            // drawable with exact height 300 and width at most 500 gives 200*300/100 = 600. That
            // is clamped to 500, unless a delaying ancestor exists, in which case 600x300 is set
            // unclamped.
            if (hm == MeasureSpec.EXACTLY && wm != MeasureSpec.EXACTLY) {
                width = iw * height / ih;
                // see if we are being called from a view delaying the actual dimensions
                if (hasDelayingParent()) {
                    setMeasuredDimension(width, height);
                    return;
                } else {
                    width = Math.min(width, widthSize);
                }
                height = Math.min(height, heightSize);
            } else if (wm == MeasureSpec.EXACTLY && hm != MeasureSpec.EXACTLY) {
                // Width fixed, height open: the mirror case. For example, a 200x100 drawable at
                // exact width 400 gives height 100*400/200 = 200, which is then clamped to the
                // offered height.
                height = ih * width / iw;
                // see if we are being called from a view delaying the actual dimensions
                if (hasDelayingParent()) {
                    setMeasuredDimension(width, height);
                    return;
                } else {
                    height = Math.min(height, heightSize);
                }
                width = Math.min(width, widthSize);
            } else {
                // Both dimensions exact or both open: no ratio is applied here.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Declared without an initializer, so a value stored while the superclass constructor runs is
     * not overwritten when this class's field initializers run.
     */
    boolean adjustViewBounds;

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }
}
