/*
 * Checks that a touch on IndexableListView's index bar scrolls the list to the touched letter's
 * section, using CountryListAdapter as the sectioned data. The list is laid out at 480 by 800,
 * touched near its bottom right, and laid out again so the new scroll position takes effect. It is
 * then drawn so that the code painting the touched letter runs.
 */
package com.welravo.ivchannels.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.welravo.ivchannels.country.CountryListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndexableListViewTest {

    @Test
    public void touchOnTheIndexBarJumpsToItsLetter() {
        Context context = RuntimeEnvironment.getApplication();
        IndexableListView list = new IndexableListView(context, Robolectric.buildAttributeSet().build());
        CountryListAdapter countries = new CountryListAdapter(context, context.getResources());
        list.setAdapter(countries);
        layOut(list);
        // The bar runs down the right edge; its bottom is the last letter's.
        assertTrue(list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 475, 795, 0)));
        // A second layout pass applies the new scroll position before the visible range is read.
        layOut(list);
        int last = countries.getSections().length - 1;
        assertEquals("Z", countries.getSections()[last]);
        int zambia = countries.getPositionForSection(last);
        // The first position of section Z must fall within the visible range.
        assertTrue(list.getFirstVisiblePosition() <= zambia && zambia <= list.getLastVisiblePosition());
        // The letter being touched is drawn over the list.
        list.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
