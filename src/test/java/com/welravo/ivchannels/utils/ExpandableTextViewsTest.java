package com.welravo.ivchannels.utils;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welravo.ivchannels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandableTextViewsTest {

    private static final String CAPTION = "Sunrise over the hills";
    private final AttributeSet attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.trimLength, "7").addAttribute(R.attr.moreLabel, "more").build();

    @Test
    public void newViewTrimsToItsLengthAndExpandsAtTheLabel() {
        NewExpandableTextView view = new NewExpandableTextView(RuntimeEnvironment.getApplication(), attrs);
        view.setText(CAPTION);
        assertEquals("Sunrise...more", view.getText().toString());

        Spanned shown = (Spanned) view.getText();
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(view);
        assertEquals(CAPTION, view.getText().toString());
    }

    @Test
    public void oldViewTrimsToItsLengthAndTogglesOnTap() {
        OldExpandableTextView view = new OldExpandableTextView(RuntimeEnvironment.getApplication(), attrs);
        view.setText(CAPTION, TextView.BufferType.NORMAL);
        assertEquals("Sunrise ...more", view.getText().toString());

        view.performClick();
        assertEquals(CAPTION, view.getText().toString());
        view.performClick();
        assertEquals("Sunrise ...more", view.getText().toString());
    }
}
