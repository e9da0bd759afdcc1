/*
 * Shows an image that can be pinch-zoomed, double-tap zoomed and dragged, all by editing one
 * Matrix drawn in MATRIX scale mode. onMeasure and fitImageToView fit and centre the drawable at
 * zoom 1 and record its fitted size in contentWidth and contentHeight. currentZoom tracks zoom
 * separately, so the zoomed size is the content size times currentZoom. The touch listener passes
 * each event to a GestureDetector for double taps and a ScaleGestureDetector for pinches, then
 * handles drag and click itself. Both panning and scaling finish with fixTranslation, which clamps
 * the image to the view.
 */
package com.welravo.ivchannels.pojo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that supports zooming and panning.
 */

public class TouchImageView extends ImageView {

    private GestureDetector gestureDetector;
    Context context;
    private GestureListener gestureListener;
    /**
     * DRAG after DOWN, ZOOM once a pinch begins, NONE after UP or POINTER_UP. Only DRAG lets MOVE
     * pan, so after a pinch the remaining finger does not pan until a new DOWN.
     */
    int touchMode = NONE;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    // Remember some things for zooming
    PointF lastTouchPoint = new PointF();
    PointF startTouchPoint = new PointF();
    Matrix matrix, baseMatrix = null;
    // For zooming
    ScaleGestureDetector scaleDetector = null;
    protected float contentWidth, contentHeight;      // Size of the fitted image in view pixels
    int viewWidth, viewHeight, prevWidth, prevHeight;    // View size in pixels
    /**
     * Zoom values are relative to the fitted size, so minZoom 1 stops the image shrinking below
     * its fit.
     */
    float maxZoom = 5F, minZoom = 1F, currentZoom = 1F;  // Max and min zoom levels
    boolean zoomed = false, isDragging = false; // Flags for touch events
    /**
     * A reused 9-element buffer that fixTranslation fills from matrix.getValues.
     */
    float[] matrixValues;                     // float array for all matrix data

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // In MATRIX mode the view draws through the image matrix set here rather than fitting the
        // image itself.
        setScaleType(ScaleType.MATRIX);

        if (baseMatrix == null) {
            baseMatrix = matrix;
        }
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener, null, true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the gesture detectors see the event first
                gestureDetector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
                PointF touchPoint = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        touchMode = NONE;
                        // An UP counts as a tap only if it lands within 3 px of DOWN on both axes.
                        // For example, DOWN (100,100) and UP (102,101) clicks, while UP (104,100)
                        // does not.
                        int	xDiff = (int) Math.abs(touchPoint.x - startTouchPoint.x);
                        int	yDiff = (int) Math.abs(touchPoint.y - startTouchPoint.y);
                        if (xDiff < 3 && yDiff < 3 )
                            performClick();
                        break;

                    case MotionEvent.ACTION_DOWN:
                        lastTouchPoint.set(touchPoint);
                        startTouchPoint.set(lastTouchPoint);
                        touchMode = DRAG;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = NONE;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == DRAG) {
                            float deltaX = touchPoint.x - lastTouchPoint.x;
                            float deltaY = touchPoint.y - lastTouchPoint.y;
                            // The delta is zeroed on any axis where the zoomed content fits inside
                            // the view, so a fitted image cannot be dragged along that axis.
                            float clippedX = clipTranslation(deltaX, viewWidth, contentWidth * currentZoom);
                            float clippedY = clipTranslation(deltaY, viewHeight, contentHeight * currentZoom);
                            // While zoomed, the parent is asked not to intercept so the drag pans
                            // the image; at fit size the parent may take the gesture.
                            if (zoomed)
                                getParent().requestDisallowInterceptTouchEvent(true);
                            else
                                getParent().requestDisallowInterceptTouchEvent(false);
                            matrix.postTranslate(clippedX, clippedY);
                            // Clamps after every pan so the edges cannot be pulled inside the
                            // view.
                            fixTranslation();
                            lastTouchPoint.set(touchPoint.x, touchPoint.y);
                        }
                        break;
                }
                // Perform the transformation
                setImageMatrix(matrix);
                invalidate();
                // Consuming every event keeps the whole gesture, including later MOVE and UP
                // events, coming to this listener.
                return true;
            }
        });
    }

    public class GestureListener extends
            GestureDetector.SimpleOnGestureListener {
        /**
         * Toggles between maxZoom and the fitted view: the first double tap zooms in, the next one
         * refits.
         */
        public boolean onDoubleTap(MotionEvent event) {
            // Double-tap toggles between max zoom and fit-to-view
            if (!zoomed) {
                float prevZoom = currentZoom;
                currentZoom = maxZoom;
                // The post-scale is relative to the current zoom. For example, prevZoom 2 with
                // maxZoom 5 post-scales by 2.5 to reach 5 overall.
                float scale = maxZoom / prevZoom;
                zoomed = true;
                // If either zoomed dimension still fits the view, the image scales about the view
                // centre; otherwise it scales about the scale detector's focus point.
                if ((contentWidth * currentZoom <= viewWidth) || (contentHeight * currentZoom <= viewHeight))
                    matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
                else
                    matrix.postScale(scale, scale, scaleDetector.getFocusX(), scaleDetector.getFocusY());
                // As in onScale, a focus off the image would pull an edge inside the view.
                fixTranslation();
            } else {
                currentZoom = 1;
                // fitImageToView rebuilds the matrix with setScale, discarding all earlier pan and
                // zoom.
                fitImageToView();
                zoomed = false;
            }
            invalidate();
            return true;
        }
    }

    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public final boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = ZOOM;
            return true;
        }
        public final boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float prevZoom = currentZoom;
            // Clamps to the range and rescales the step to match. For example, 4 times 1.5 is 6,
            // which exceeds 5, so currentZoom becomes 5 and the factor 1.25. At the bottom, 1.2
            // times 0.5 is 0.6, which clamps to 1 with factor 1/1.2 and clears zoomed.
            currentZoom *= scaleFactor;
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / prevZoom;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / prevZoom;
                zoomed = false;
            } else
                zoomed = true;
            // Scale the image
            if ((contentWidth * currentZoom <= viewWidth) || (contentHeight * currentZoom <= viewHeight))
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            else
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // Scaling about a focus can push an edge inward, so translation is clamped after every
            // step.
            fixTranslation();
            return true;
        }
    }

    /**
     * Returns 0 when the content fits the view, otherwise the delta unchanged.
     */
    static float clipTranslation(float deltaX, float viewSize, float contentSize) {
        if (contentSize <= viewSize)
            return 0;
        return deltaX;
    }

    /**
     * After transformation, ensure image won't be translated off screen.
     */
    private static float getCorrection(float translation, float viewSize, float contentSize) {

        // Content larger than the view may move from viewSize-contentSize up to 0; smaller content
        // may move from 0 to viewSize-contentSize. For example, with view 1000 and content 2000,
        // translation 50 gives -50 and translation -1200 gives +200.
        float maxTranslation;
        float minTranslation;
        if (contentSize <= viewSize) {
            minTranslation = 0;
            maxTranslation = viewSize - contentSize;
        }
        else {
            minTranslation = viewSize - contentSize;
            maxTranslation = 0;
        }

        if (translation < minTranslation)
            return -translation + minTranslation;
        if (translation > maxTranslation)
            return -translation + maxTranslation;
        return 0;
    }

    /**
     * Reads the current translation from the matrix and shifts by the correction on each axis,
     * measured against content size times currentZoom.
     */
    final void fixTranslation() {
        matrix.getValues(matrixValues);
        float tx = matrixValues[Matrix.MTRANS_X];
        float ty = matrixValues[Matrix.MTRANS_Y];

        float correctionX = getCorrection(tx, viewWidth, contentWidth * currentZoom);
        float correctionY = getCorrection(ty, viewHeight, contentHeight * currentZoom);

        if (correctionX != 0 || correctionY != 0)
            matrix.postTranslate(correctionX, correctionY);
    }

    /**
     * Scales by the smaller of the width and height ratios, then centres the result. For example,
     * a 1080x1920 view with a 540x540 drawable gives scale 2, residualX 0 and residualY 420, so
     * content is 1080x1080. With no drawable or a zero intrinsic size it returns and leaves the
     * matrix unchanged.
     */
    final void fitImageToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicHeight() == 0 || drawable.getIntrinsicWidth() == 0)
            return;

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Fit to screen.
        float scale;
        float scaleXRatio = (float) viewWidth / drawableWidth;
        float scaleYRatio = (float) viewHeight / drawableHeight;
        scale = Math.min(scaleXRatio, scaleYRatio);

        matrix.setScale(scale, scale);
        // Center the image
        float residualY = viewHeight - (scale * drawableHeight);
        float residualX = viewWidth - (scale * drawableWidth);
        residualY = residualY / 2;
        residualX = residualX / 2;
        matrix.postTranslate(residualX, residualY);
        contentHeight = viewHeight - (2 * residualY);
        contentWidth = viewWidth - (2 * residualX);
        setImageMatrix(matrix);
    }

    /**
     * Set the max zoom multiplier. Default value: 5.
     */
    public void setMaxZoom(float max) {
        // Only stores the limit; the current zoom is not adjusted until the next pinch or double
        // tap.
        maxZoom = max;
    }

    /**
     * Reset zoom and translation to initial state.
     */
    public final void resetZoom() {
        // Does the same as a zoom-out double tap, then requests a redraw.
        currentZoom = 1;
        fitImageToView();
        zoomed = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size is taken from the parent's measure specs.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Refit content when the view is measured
        if (prevWidth != viewWidth || prevHeight != viewHeight) {
            // A zero dimension returns before the size is stored, so the next measure pass tries
            // again.
            if(viewWidth == 0 ||viewHeight == 0 )
                return;
            prevHeight = viewHeight;
            prevWidth = viewWidth;
            // Only the unzoomed state is refitted; when zoomed, the existing matrix is kept and
            // merely clamped by fixTranslation.
            if (currentZoom == 1) {
                Drawable drawable = getDrawable();
                // With no usable drawable this returns early, so fixTranslation is skipped as
                // well.
                if (drawable == null || drawable.getIntrinsicHeight() == 0 || drawable.getIntrinsicWidth() == 0)
                    return;

                int drawableWidth = drawable.getIntrinsicWidth();
                int drawableHeight = drawable.getIntrinsicHeight();
                // Fit to screen.
                float scale;
                float scaleXRatio = (float) viewWidth / drawableWidth;
                float scaleYRatio = (float) viewHeight / drawableHeight;
                scale = Math.min(scaleXRatio, scaleYRatio);

                matrix.setScale(scale, scale);
                // Center the image
                float residualY = viewHeight - (scale * drawableHeight);
                float residualX = viewWidth - (scale * drawableWidth);
                residualY = residualY / 2;
                residualX = residualX / 2;
                matrix.postTranslate(residualX, residualY);
                contentHeight = viewHeight - (2 * residualY);
                contentWidth = viewWidth - (2 * residualX);
                setImageMatrix(matrix);
            }
            fixTranslation();
        }
    }
    
}
