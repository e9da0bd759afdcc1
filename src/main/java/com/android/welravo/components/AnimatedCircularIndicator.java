/*
 * Draws a circle centred in the padded area. It repeatedly grows from 60% to 100% of the largest
 * radius that fits while fading from alpha 160 to clear. One repeating animator moves a fraction
 * from 0 to 1 and redraws on each step. Attach, detach and visibility changes all go through
 * updatePulse, so the animator runs only while the view is attached and shown.
 */
package com.android.welravo.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.welravo.ivchannels.R;

/**
 * A filled circle that pulses (grows and fades, over and over) while it is shown.
 */
public class AnimatedCircularIndicator extends View {

    /**
     * Length of one grow-and-fade pulse, in milliseconds.
     */
    private static final long PULSE_MS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Progress through the current pulse, 0 to 1; it is 0 while stopped.
     */
    private float fraction;
    /**
     * The running animator, or null when stopped; a non-null value keeps a second animator from
     * being created.
     */
    private ValueAnimator pulse;

    public AnimatedCircularIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updatePulse(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updatePulse(false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Changes to an ancestor's visibility also arrive here, and isShown checks the whole
        // chain.
        updatePulse(isAttachedToWindow());
    }

    private void updatePulse(boolean attached) {
        // Creates the animator once or cancels and drops it; if the view is already in the wanted
        // state, nothing happens.
        boolean run = attached && isShown();
        if (run && pulse == null) {
            pulse = ValueAnimator.ofFloat(0f, 1f);
            pulse.setDuration(PULSE_MS);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            pulse.start();
        } else if (!run && pulse != null) {
            pulse.cancel();
            pulse = null;
            fraction = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxRadius = Math.min(width, height) / 2;
        // A view with no room left after padding draws nothing.
        if (maxRadius <= 0) {
            return;
        }
        // At fraction 0 the alpha is 160 and the radius 0.6 of max; at 0.5 they are 80 and 0.8; at
        // 1 the circle is clear at full size.
        paint.setAlpha((int) (160 * (1 - fraction)));
        canvas.drawCircle(getPaddingLeft() + width / 2, getPaddingTop() + height / 2,
                maxRadius * (0.6f + 0.4f * fraction), paint);
    }
}
