/*
 * Checks how the expandable text views trim text and then expand it. The feed test stores a post
 * through the test API server and reads its row in MainActivity. The other tests build
 * NewExpandableTextView, OldExpandableTextView and ExpandableTextView directly from Robolectric
 * attribute sets. The new view and the feed row expand through a clickable span on the text. The
 * old view switches between its two forms on each click of the whole view.
 */
package com.welravo.ivchannels.utils;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welravo.ivchannels.ApiServerRule;
import com.welravo.ivchannels.Posts;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.viewcontroller.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandableTextViewsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();
    private static final String CAPTION = "Sunrise over the hills";
    /**
     * A trim length of 7 keeps exactly "Sunrise", the first seven characters of CAPTION, and
     * "more" is the label added after the dots.
     */
    private final AttributeSet attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.trimLength, "7").addAttribute(R.attr.moreLabel, "more").build();

    /**
     * Clicks the first ClickableSpan in the shown text; the text must be Spanned and must hold at
     * least one span, or the cast or the index fails.
     */
    private static void tapMore(TextView view) {
        Spanned shown = (Spanned) view.getText();
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(view);
    }

    @Test
    public void aPostsLongCaptionIsTrimmedInItsFeedRowAndExpandsAtSeeMore() {
        Posts posts = new Posts(api);
        // Fifty copies of "word " joined and trimmed give 249 characters, so a cut at 200 really
        // shortens the text.
        String caption = "word ".repeat(50).trim();
        posts.store.addPost(posts.ann, "i", caption);
        MainActivity main = Posts.openFeed();
        TextView text = Posts.rows(main).get(0).findViewById(R.id.tv_text_annotation);
        // In the feed row the caption is cut after 200 characters, followed by "..." and the
        // see_more string.
        assertEquals(caption.substring(0, 200) + "..." + main.getString(R.string.see_more), text.getText().toString());

        tapMore(text);
        assertEquals(caption, text.getText().toString());
    }

    @Test
    public void newViewTrimsToItsLengthAndExpandsAtTheLabel() {
        NewExpandableTextView view = new NewExpandableTextView(RuntimeEnvironment.getApplication(), attrs);
        view.setText(CAPTION);
        assertEquals("Sunrise...more", view.getText().toString());

        tapMore(view);
        assertEquals(CAPTION, view.getText().toString());
    }

    @Test
    public void textOfJustTheShownLinesGetsNoLabel() {
        // Allows two lines, and the text below has exactly two, so neither view should add dots or
        // a label.
        AttributeSet twoLines = Robolectric.buildAttributeSet().addAttribute(R.attr.trimLines, "2").build();
        NewExpandableTextView view = new NewExpandableTextView(RuntimeEnvironment.getApplication(), twoLines);
        view.setText("Sunrise\nover the hills");
        assertEquals("Sunrise\nover the hills", view.getText().toString());
        OldExpandableTextView old = new OldExpandableTextView(RuntimeEnvironment.getApplication(), twoLines);
        old.setText("Sunrise\nover the hills");
        assertEquals("Sunrise\nover the hills", old.getText().toString());
    }

    @Test
    public void layoutTextIsTrimmedByTheLayoutsAttributes() {
        AttributeSet withText = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, CAPTION)
                .addAttribute(R.attr.trimLength, "7").addAttribute(R.attr.moreLabel, "more").build();
        assertEquals("Sunrise...more", new NewExpandableTextView(RuntimeEnvironment.getApplication(), withText).getText().toString());
        // The old view puts a space between the kept text and the dots, giving "Sunrise ...more"
        // where the new view gives "Sunrise...more".
        assertEquals("Sunrise ...more", new OldExpandableTextView(RuntimeEnvironment.getApplication(), withText).getText().toString());
        // ExpandableTextView is expected to end with the see_more string, not with the moreLabel
        // attribute given in the same set.
        assertEquals("Sunrise..." + RuntimeEnvironment.getApplication().getString(R.string.see_more),
                new ExpandableTextView(RuntimeEnvironment.getApplication(), withText).getText().toString());
    }

    @Test
    public void oldViewTrimsToItsLengthAndTogglesOnTap() {
        OldExpandableTextView view = new OldExpandableTextView(RuntimeEnvironment.getApplication(), attrs);
        // Uses the two-argument setText so the old view's trimming is also tested on that path.
        view.setText(CAPTION, TextView.BufferType.NORMAL);
        assertEquals("Sunrise ...more", view.getText().toString());

        // The old view expands on a click of the whole view rather than through a span; a second
        // click trims it again.
        view.performClick();
        assertEquals(CAPTION, view.getText().toString());
        view.performClick();
        assertEquals("Sunrise ...more", view.getText().toString());
    }
}
