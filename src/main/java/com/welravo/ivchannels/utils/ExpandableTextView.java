/*
 * A TextView that shortens long text and adds an ellipsis plus a clickable see-more text, which
 * switches between the short and full versions. setText keeps the full text and builds the
 * shortened one with trimText. updateText shows the version selected by the trimmed flag as
 * spannable text, then spans the see-more suffix. trimLength and maxLines come from XML
 * attributes, defaulting to 200 and 5.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.welravo.ivchannels.R;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.Scanner;

public class ExpandableTextView extends EmojiconTextView {
    /**
     * Used both when appending the suffix and when finding where the clickable span starts.
     */
    private final String seeMoreText = getContext().getString(R.string.see_more);
    private int trimLength;
    private int maxLines;
    private CharSequence originalText;
    private CharSequence displayText;
    /**
     * true shows displayText with the see-more link; false shows originalText.
     */
    boolean trimmed = true;
    private BufferType bufferType;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        this.trimLength = a.getInt(R.styleable.ExpandableTextView_trimLength, 200);
        this.maxLines = a.getInt(R.styleable.ExpandableTextView_trimLines, 5);
        a.recycle();
        // Recomputes the shortened text now that trimLength and maxLines have been read from the
        // attributes.
        this.displayText = trimText(originalText);
        updateText();
        // LinkMovementMethod lets the ClickableSpan added by addSeeMoreSpan receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The line rule runs first: up to maxLines lines are joined, and if exactly maxLines were
     * read, more follow and the result is shorter than trimLength, those lines plus the suffix are
     * returned as a plain String. Otherwise, text longer than trimLength is cut to that many chars
     * plus the suffix. With the defaults, 8 short lines totalling 120 chars give the first 5 lines
     * plus suffix, and one 300-char line gives chars 0 to 199 plus suffix.
     */
    private CharSequence trimText(CharSequence text) {
        if(!TextUtils.isEmpty(text)) {
            String str = new String(text.toString());
            Scanner sc = new Scanner(str);
            String strOut = "";
            int count = 0;
            while (sc.hasNextLine() && count < maxLines) {
                strOut += (count == 0) ? sc.nextLine() : "\n" + sc.nextLine();
                count++;
            }
            boolean moreLines = sc.hasNextLine();
            sc.close();

            if (count == maxLines && moreLines && strOut.length() < trimLength) {
                return strOut + "..." + seeMoreText;
            }
        }

        if(text != null && text.length() > trimLength) {
            // The builder keeps the spans of the copied range, unlike the String result of the
            // line rule.
            SpannableStringBuilder sb = new SpannableStringBuilder(text, 0, trimLength);
            sb.append("..." + seeMoreText);
            return sb;
        } else
            return text;
    }

    private void addSeeMoreSpan (){
        if (!trimmed){
            return;
        }

        final CharSequence text = getText();
        if(text == null) {
            return;
        }
        String str = text.toString();
        // The last occurrence is used, so the span still lands on the appended suffix even if the
        // text itself contains the see-more words.
        final  int spannableTextStart = str.lastIndexOf(seeMoreText);
        final int length = text.length();
        if (spannableTextStart >= 0 && length >= 0) {
            try {
                // The cast relies on updateText having set the text with BufferType.SPANNABLE; any
                // failure is printed and the text is shown without the link.
                Spannable span = (Spannable) text;
                span.setSpan(new ToggleSpan() {
                    @Override
                    public void toggle() {
                        // Expanded text gets no span, because both updateText and addSeeMoreSpan
                        // skip it while trimmed is false.
                        trimmed = !trimmed;
                        updateText();
                        invalidate();
                    }
                }, spannableTextStart, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.layout_item_text_see_more)), spannableTextStart, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    final void updateText(){
        // Calls the superclass setText so the override below does not overwrite originalText with
        // the shortened text.
        super.setText (getDisplayableText(), BufferType.SPANNABLE);
        if (trimmed){
            //    append the toggleSpan.
            addSeeMoreSpan();
        }
    }

    private CharSequence getDisplayableText(){
        return trimmed ? displayText : originalText;
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public int getTrimLength() {
        return this.trimLength;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Each new text rebuilds displayText, while the current trimmed state is kept.
        this.originalText = text;
        this.displayText = trimText(originalText);
        bufferType = type;
        updateText();
    }

    public void setTrim(boolean trim) {
        this.trimmed = trim;
        updateText();
    }

    /**
     * The shortened text must be rebuilt because trimText reads trimLength.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        this.displayText = trimText(originalText);

        updateText();
    }

    /**
     * Overriding updateDrawState without calling super drops ClickableSpan's link color and
     * underline; the color comes from the separate ForegroundColorSpan instead.
     */
    abstract class ToggleSpan extends ClickableSpan {
        public abstract void toggle();

        @Override
        public void onClick(View widget) {
            toggle();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
