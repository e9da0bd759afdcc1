/*
 * Checks that a tap over a compound drawable of DrawableEditText reaches the drawable click
 * listener, and that once the drawables are cleared the same tap reaches it no more.
 */
package com.welravo.ivchannels.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableEditTextTest {

    @Test
    public void aRemovedDrawableTakesNoMoreTaps() {
        DrawableEditText edit = new DrawableEditText(RuntimeEnvironment.getApplication(), null);
        // The count sits in a one-element array because a lambda may only capture effectively
        // final locals, but may still change an array's contents.
        int[] taps = {0};
        edit.setDrawableClickListener(side -> taps[0]++);
        Drawable clear = new ColorDrawable(0xff808080);
        // setCompoundDrawables uses the bounds a drawable already has, so without this the
        // drawable would have no size; at 40 by 40 its centre is at (20, 20).
        clear.setBounds(0, 0, 40, 40);
        edit.setCompoundDrawables(clear, null, null, null);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so this is
        // a press at (20, 20).
        edit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        assertEquals(1, taps[0]);

        // Same tap as before, but with no drawables left the count must stay at one.
        edit.setCompoundDrawables(null, null, null, null);
        edit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        assertEquals(1, taps[0]);
    }
}
