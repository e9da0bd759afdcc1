/*
 * A CoordinatorLayout behavior that hides the floating action button when content scrolls with
 * negative consumed vertical distance and shows it again on positive distance.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class ReverseScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    private static final Interpolator scrollInterpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
    private boolean animating = false;
    /**
     * Takes the XML-inflation signature so the behavior can be named in a layout.
     */
    public ReverseScrollAwareFABBehavior(Context context, AttributeSet attributeSet) {

    }

    @Override
    public final void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // A negative dyConsumed means the content moved toward its start. The button hides only
        // while visible.
        if (dyConsumed < 0 && !animating && child.getVisibility()==View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    // INVISIBLE, not GONE: CoordinatorLayout hands nested scrolls only to children that are not GONE
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if(dyConsumed > 0 && child.getVisibility()!=View.VISIBLE){
            // Positive consumed scrolling brings back a hidden or invisible button.
            child.show();
        }
    }

    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return true;
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton fab, View child) {
        if (child instanceof RecyclerView) {
            return true;
        }
        return false;
    }
}
