/*
 * Drives a CircularProgressBar from its current progress to a target with a decelerating
 * ValueAnimator, pushing each step through showProgress. Only one run is kept, because start
 * cancels the previous one. A cancelled run skips its end listener, so only a run that finishes
 * reports. The field is cleared only when its own run ends.
 */
package com.android.welravo.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Moves a circular progress bar's value from where it stands to a target over a duration, and
 * reports the end of a run that was not cut short by a newer one.
 */
public class ProgressAnimator {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public interface AnimationListener extends OnAnimationEndListener {
    }

    private final CircularProgressBar progressBar;
    private ValueAnimator animator;

    ProgressAnimator(CircularProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    void start(float target, long durationMs, final OnAnimationEndListener listener) {
        cancel();
        // Starts from the bar's value right now, which may be partway through the run just
        // cancelled.
        final ValueAnimator run = ValueAnimator.ofFloat(progressBar.progress, target);
        // A negative duration is raised to 0, so the run jumps straight to the target.
        run.setDuration(Math.max(0, durationMs));
        run.setInterpolator(new DecelerateInterpolator());
        run.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.showProgress((Float) animation.getAnimatedValue());
            }
        });
        run.addListener(new AnimatorListenerAdapter() {
            // Per-run flag; a cancelled animator calls onAnimationCancel before onAnimationEnd, so
            // the end callback sees it set.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A newer run may already be stored here; this check keeps an old run's end from
                // clearing it.
                if (animator == run) {
                    animator = null;
                }
                if (!cancelled && listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator = run;
        run.start();
    }

    void cancel() {
        if (animator != null) {
            // The field is cleared before cancelling, so the run's end callback no longer finds
            // itself current.
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }
}
