/*
 * Draws a background ring and, over it, an arc from the top whose sweep is progress/100 of a turn.
 * Setting progress directly cancels any running animation. Animated changes go through the bar's
 * one ProgressAnimator, which starts from the current progress and pushes each step back through
 * showProgress. Reset goes to a configurable value, clear goes to 0, and detaching cancels the
 * animation.
 */
package com.android.welravo.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.welravo.ivchannels.R;

/**
 * A ring whose arc, drawn clockwise from the top, covers progress out of 100 over a background ring.
 */
public class CircularProgressBar extends View {

    /**
     * Read by ProgressAnimator as the start of a run. It is stored unclamped; only drawing limits
     * it to 0–100.
     */
    public float progress = 0;
    /**
     * Target of reset and animateReset; 0 unless set.
     */
    private float resetValue = 0;
    /**
     * Duration in ms for setProgressWithAnimation and animateReset; animateProgress takes its own.
     */
    private long animationDuration = 300;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * One animator per bar, so a new run cancels the previous one.
     */
    private final ProgressAnimator animator = new ProgressAnimator(this);

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings default to 4dp strokes, converted to pixels.
        float defaultWidth = 4 * getResources().getDisplayMetrics().density;
        progressPaint.setStyle(Paint.Style.STROKE);
        // Round caps extend each end of the arc by half the stroke width.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(defaultWidth);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(defaultWidth);
        backgroundPaint.setColor(Color.LTGRAY);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Cancels first so a running animation cannot overwrite this value on its next frame.
        animator.cancel();
        showProgress(progress);
    }

    /**
     * The animator's entry point: it sets the value and redraws without cancelling, since
     * cancelling would stop the very run calling it.
     */
    void showProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        animator.start(progress, animationDuration, null);
    }

    public void animateProgress(float progress, int durationMs, ProgressAnimator.OnAnimationEndListener listener) {
        animator.start(progress, durationMs, listener);
    }

    public void setAnimationDuration(int durationMs) {
        animationDuration = durationMs;
    }

    public void setResetValue(float resetValue) {
        this.resetValue = resetValue;
    }

    public void reset() {
        setProgress(resetValue);
    }

    public void animateReset() {
        animator.start(resetValue, animationDuration, null);
    }

    public void clear() {
        setProgress(0);
    }

    public void setProgressBarWidth(float widthPx) {
        progressPaint.setStrokeWidth(widthPx);
        invalidate();
    }

    public void setBackgroundProgressBarWidth(float widthPx) {
        backgroundPaint.setStrokeWidth(widthPx);
        invalidate();
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /** Colours the background ring. */
    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it no longer updates a view that has left the window.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wider stroke sets the inset: the radius loses half of it so neither ring is clipped.
        // A 100px square with an 8px stroke gives radius 46.
        float stroke = Math.max(progressPaint.getStrokeWidth(), backgroundPaint.getStrokeWidth());
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = (Math.min(width, height) - stroke) / 2;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The background is a full oval on the arc's bounds, so the arc lies exactly over it.
        canvas.drawOval(arcBounds, backgroundPaint);
        // Progress 25 gives a 90° sweep drawn clockwise from -90, i.e. 12 o'clock. A value of 150
        // draws a full ring and a negative value draws none.
        float sweep = 360 * Math.max(0, Math.min(progress, 100)) / 100;
        canvas.drawArc(arcBounds, -90, sweep, false, progressPaint);
    }
}
