package com.welravo.ivchannels.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReverseScrollAwareFABBehaviorTest {

    @Test
    public void fabHidesScrollingUpAndShowsScrollingDown() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CoordinatorLayout layout = new CoordinatorLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        FloatingActionButton fab = new FloatingActionButton(activity);
        layout.addView(list);
        layout.addView(fab);
        ReverseScrollAwareFABBehavior behavior = new ReverseScrollAwareFABBehavior(activity, null);
        assertTrue(behavior.layoutDependsOn(layout, fab, list));

        behavior.onNestedScroll(layout, fab, list, 0, -20, 0, 0, ViewCompat.TYPE_TOUCH);
        assertEquals(View.GONE, fab.getVisibility());
        behavior.onNestedScroll(layout, fab, list, 0, 20, 0, 0, ViewCompat.TYPE_TOUCH);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
