/*
 * An EditText that keeps references to the compound drawables set on it and, on touch-down,
 * reports which one was hit to a DrawableClickListener. setCompoundDrawables stores the references
 * that onTouchEvent tests against each drawable's bounds. A bottom or top hit is reported and the
 * touch still goes to the text field. A left or right hit with a listener set is reported and the
 * touch is cancelled instead.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rockerhieu.emojicon.EmojiconEditText;

public class DrawableEditText extends EmojiconEditText {
    private Drawable rightDrawable;
    private Drawable bottomDrawable;
    private Drawable leftDrawable;
    private Drawable topDrawable;


    /**
     * Coordinates of the last ACTION_DOWN, truncated to ints.
     */
    int lastTouchX;
    int lastTouchY;

    private DrawableClickListener drawableClickListener;

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void finalize() throws Throwable {
        // Drops the drawable references before the superclass finalizer runs.
        rightDrawable = null;
        bottomDrawable = null;
        leftDrawable = null;
        topDrawable = null;
        super.finalize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is examined; every other action goes straight to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = (int) event.getX();
            lastTouchY = (int) event.getY();
            // Bottom is tested before top, and the first hit wins; the listener is told, but the
            // touch still goes to the superclass.
            if (bottomDrawable != null && bottomDrawable.getBounds().contains(lastTouchX, lastTouchY)) {
                    if (drawableClickListener != null) {
                        drawableClickListener.onDrawableClick(DrawableClickListener.DrawableSide.BOTTOM);
                    }
                    return super.onTouchEvent(event);
            } else if(topDrawable != null && topDrawable.getBounds().contains(lastTouchX, lastTouchY)) {
                if (drawableClickListener != null) {
                    drawableClickListener.onDrawableClick(DrawableClickListener.DrawableSide.TOP);
                }
                return super.onTouchEvent(event);
            } else if(leftDrawable != null) {
                Rect bounds = leftDrawable.getBounds();
                int radius = (int) (13 * getResources().getDisplayMetrics().density + 0.5);
                int multiple = radius;
                int boundx = lastTouchX;
                int boundy = lastTouchY;
                if(!bounds.contains(boundx, boundy)) {
                    boundx = (lastTouchX - multiple) > 0 ? (lastTouchX - multiple) : lastTouchX;
                    boundy = (lastTouchY - multiple) > 0 ? (lastTouchY - multiple) : lastTouchY;
                    if(boundx < boundy) {
                        boundy = boundx;
                    }
                }
                if (bounds.contains(boundx, boundy)) {
                    if (drawableClickListener != null) {
                        drawableClickListener.onDrawableClick(DrawableClickListener.DrawableSide.LEFT);
                        // When a listener handled the hit, the event becomes ACTION_CANCEL and is
                        // reported as not consumed, so the text field does not act on this down.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return false;
                    }
                }
            }
            // Reached when bottom and top missed and the left test did not return. x is mirrored
            // from the right edge as width - (x + 13), with 13 added back if that is not positive,
            // and y moves up 13 raw pixels unless that is not positive. Example: width 500 and a
            // touch at (480, 40) test (7, 27).
            if (rightDrawable != null) {
                Rect bounds = rightDrawable.getBounds();

                int multiple = 13;
                int boundx = lastTouchX  + multiple;
                int boundy = lastTouchY  - multiple;
                boundx = getWidth() - boundx;
                boundx = (boundx <= 0) ? (boundx + multiple) : boundx;
                boundy = (boundy <= 0) ? (lastTouchY) : boundy;
                if (bounds.contains(boundx, boundy)) {


                    if (drawableClickListener != null) {
                        drawableClickListener.onDrawableClick(DrawableClickListener.DrawableSide.RIGHT);
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return false;
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {

        // These references are the only drawables onTouchEvent tests.
        this.leftDrawable = left;
        this.rightDrawable = right;
        this.topDrawable = top;
        this.bottomDrawable = bottom;
        super.setCompoundDrawables(left, top, right, bottom);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }


    /**
     * onDrawableClick receives one of the DrawableSide int constants.
     */
    public interface DrawableClickListener {


        public static final class DrawableSide {
            protected DrawableSide() {
            }

            public static final int TOP = 1;
            public static final int BOTTOM = 2;
            public static final int LEFT = 3;
            public static final int RIGHT = 4;

            private static final int[] VALUES = new int[] {
                    TOP, BOTTOM, LEFT, RIGHT
            };

            /**
             * Returns a copy, so callers cannot change the shared array.
             */
            public static int[] values() {
                return VALUES.clone();
            }
        }

        public void onDrawableClick(int target);

    }
}
