/*
 * Shows a text view whose text is cut to a preview ending in "..." and a clickable label, and
 * shows the full text once that label is tapped. Each setText keeps the full text and builds the
 * preview with trimText. applyText then shows one or the other according to the trimmed flag, and
 * while trimmed, updateSeeMoreSpan makes the label clickable and colors it. The label, character
 * limit and line limit come from the ExpandableTextView attributes, with defaults of the see_more
 * string, 200 characters and 5 lines.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welravo.ivchannels.R;

import java.util.Scanner;

public class NewExpandableTextView extends TextView {
    private final String seeMoreLabel = getContext().getString(R.string.see_more);
    /**
     * True shows the preview and false the full text; tapping the label flips it.
     */
    boolean trimmed = true;
    private CharSequence originalText;
    private CharSequence displayedText;
    private int trimLength;
    private String moreLabel;
    private TextView.BufferType bufferType;
    private int maxLines;

    public NewExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        this.trimLength = a.getInt(R.styleable.ExpandableTextView_trimLength, 200);
        this.maxLines = a.getInt(R.styleable.ExpandableTextView_trimLines, 5);
        this.moreLabel = a.hasValue(R.styleable.ExpandableTextView_moreLabel) ? a.getString(R.styleable.ExpandableTextView_moreLabel) : seeMoreLabel;

        a.recycle();
        // Rebuilds the preview with the limits and label just read from the attributes.
        this.displayedText = trimText(this.originalText);
        applyText();
        // Needed for the ClickableSpan on the label to receive taps.
        this.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Prefers a cut by lines: if the text has more than maxLines lines and those first lines
     * together are shorter than trimLength, they are kept and "..." plus the label is added.
     * Otherwise, text longer than trimLength keeps its first trimLength characters plus the same
     * ending, and shorter text is returned as is. With the defaults, a seven-line text whose first
     * five lines total 80 characters keeps those five lines, while a single 300-character line
     * keeps 200 characters.
     */
    private CharSequence trimText(CharSequence charSequence) {

        if (!TextUtils.isEmpty(charSequence)) {
            String tempText = new String(charSequence.toString());
            Scanner scan = new Scanner(tempText);
            int i = 0;
            String totalMorLine = "";
            while (scan.hasNextLine() && i < maxLines) {
                totalMorLine = totalMorLine + (i == 0 ? scan.nextLine() :  "\n" + scan.nextLine());
                i++;
            }
            boolean moreLines = scan.hasNextLine();
            scan.close();
            if (i == maxLines && moreLines) {
                if (totalMorLine.length() < trimLength) {
                    return totalMorLine + "..." + moreLabel;
                }
            }
        }

        if (charSequence != null && charSequence.length() > trimLength) {
            charSequence = new SpannableStringBuilder(charSequence, 0, trimLength).append("..." + moreLabel);
        }

        return charSequence;
    }

    private void updateSeeMoreSpan() {
        if (!trimmed) {
            return;
        }
        final CharSequence txt = getText();
        if (txt == null) {
            return;
        }
        // The label is searched from the end, so an earlier occurrence of the same words in the
        // body is not made clickable.
        final int start = txt.toString().lastIndexOf(moreLabel);
        final int end = txt.length();
        if (start < 0 || end < 0) {
            return;
        }
        // The cast relies on applyText setting the text with BufferType.SPANNABLE.
        try {
            Spannable span = (Spannable) txt;
            // Tapping shows the full text, and no label span is added in that state.
            span.setSpan(new ActionSpan() {
                @Override
                public void perform() {
                    trimmed = !trimmed;
                    applyText();
                    invalidate();
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan foregroundColorSpanSubject = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.layout_item_text_see_more));

            span.setSpan(foregroundColorSpanSubject, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void applyText() {
        super.setText(getDisplayableText(), BufferType.SPANNABLE);
        if (trimmed) {
            updateSeeMoreSpan();
        }
    }

    private CharSequence getDisplayableText() {
        if (this.trimmed)
            return this.displayedText;
        return this.originalText;
    }

    public CharSequence getOriginalText() {
        return this.originalText;
    }

    public int getTrimLength() {
        return this.trimLength;
    }

    @Override
    public void setText(CharSequence text,
                        TextView.BufferType type) {
        this.originalText = text;
        this.displayedText = trimText(text);

        this.bufferType = type;
        applyText();
    }

    public void setTrim(boolean trim) {
        this.trimmed = trim;
        applyText();
    }

    /**
     * Changing the limit rebuilds the preview from the stored full text.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        this.displayedText = trimText(this.originalText);
        applyText();
    }

    abstract class ActionSpan extends ClickableSpan {
        private ActionSpan() {
        }

        public abstract void perform();

        @Override
        public void onClick(View widget) {
            perform();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // ClickableSpan's default styling is not applied, so the label is not underlined and
            // takes its color from the ForegroundColorSpan added with it.
            ds.setUnderlineText(false);
        }
    }
}
