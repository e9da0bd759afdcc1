/*
 * Checks that the two floating action button behaviours hide and show the button as a RecyclerView
 * scrolls. layOut puts a 100-row list and the button, with the chosen behaviour, in a
 * CoordinatorLayout on screen. drag then sends a finger gesture straight to the list and lets the
 * looper run long enough for animations to end. The normal behaviour hides the button when
 * scrolling down and shows it when scrolling up. The reverse behaviour does the opposite.
 */
package com.welravo.ivchannels.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollAwareFABBehaviorsTest {

    /**
     * Set by layOut and used by drag and the assertions, so layOut must run first in each test.
     */
    private RecyclerView list;
    private FloatingActionButton fab;

    /** A long list and a FAB with the behaviour in a CoordinatorLayout, laid out on screen. */
    private void layOut(boolean reverse) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CoordinatorLayout layout = new CoordinatorLayout(activity);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Each row is 100 pixels high, so 100 rows make 10000 pixels of content, far more
                // than the screen; the list can always scroll.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        fab = new FloatingActionButton(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 100);
        // The behaviour is set on the button's layout params, which is how CoordinatorLayout finds
        // it when the list scrolls.
        params.setBehavior(reverse ? new ReverseScrollAwareFABBehavior(activity, null) : new ScrollAwareFABBehavior(activity, null));
        layout.addView(list, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(fab, params);
        activity.setContentView(layout);
        // Runs the pending main-looper work so the layout pass is done before any drag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger over the list from y to y + dy, so the list scrolls by -dy. */
    private void drag(int y, int dy) {
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, 200, y + dy * i / 4, 0));
        }
        // Ends the gesture with a cancel rather than an up, so RecyclerView starts no fling from
        // the last velocity and the scroll stays at exactly -dy.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_CANCEL, 200, y + dy, 0));
        // One second of looper time lets the button's hide or show animation finish before its
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void fabHidesScrollingDownAndShowsScrollingUp() {
        layOut(false);
        drag(600, -300);
        // Hidden may mean GONE or INVISIBLE, so the check only says it is no longer VISIBLE.
        assertNotEquals(View.VISIBLE, fab.getVisibility());
        drag(300, 300);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void reverseFabHidesScrollingUpAndShowsScrollingDown() {
        layOut(true);
        // In reverse, scrolling down leaves the button shown, scrolling up hides it, and scrolling
        // down again brings it back.
        drag(600, -300);
        assertEquals(View.VISIBLE, fab.getVisibility());
        drag(300, 300);
        assertNotEquals(View.VISIBLE, fab.getVisibility());
        drag(600, -300);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
