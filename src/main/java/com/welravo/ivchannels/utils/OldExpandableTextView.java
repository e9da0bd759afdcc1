/*
 * Shows text as a trimmed preview ending in a "..." label, and swaps between the preview and the
 * full text on each click of the view. setText stores the full text and builds the preview with
 * getTrimmedText. applyText shows one or the other according to the expanded flag, using the
 * buffer type from the last setText. The limits and label come from the ExpandableTextView
 * attributes, with defaults of 200 characters and 2 lines.
 */
package com.welravo.ivchannels.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.Scanner;

public class OldExpandableTextView extends EmojiconTextView {

    private String expandLabel = "..." + getContext().getString(R.string.expand_view_more_label);
    private String moreText;
    private CharSequence originalText;
    private CharSequence trimmedText;
    private TextView.BufferType textBufferType;
    /**
     * Despite its name, true shows the trimmed preview and false the full text; each click flips
     * it.
     */
    private boolean expanded = true;
    private int trimLength;
    private int trimLines;
    private int defaultTrimLines = 2;

    private Context context;
    private AttributeSet attributes;

    public OldExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.attributes = attrs;

        init();
    }

    public OldExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        this.attributes = attrs;

        init();
    }

    private void init() {
        final TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.ExpandableTextView);
        this.trimLength = a.getInt(R.styleable.ExpandableTextView_trimLength, 200);
        this.trimLines = a.getInt(R.styleable.ExpandableTextView_trimLines, defaultTrimLines);
        // A custom label gets the same "..." prefix as the default one, so the code that adds the
        // label never adds the dots itself.
        this.moreText = a.hasValue(R.styleable.ExpandableTextView_moreLabel) ? "..." + a.getString(R.styleable.ExpandableTextView_moreLabel) : expandLabel;
        
        a.recycle();

        this.trimmedText = getTrimmedText();
        applyText();

        // The whole view toggles, not just the label, so a click anywhere on the text switches
        // between preview and full text.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                applyText();
            }
        });
    }

    private void applyText() {
        super.setText(getDisplayableText(), this.textBufferType);
    }

    private CharSequence getDisplayableText() {
        return expanded ? this.trimmedText : this.originalText;
    }

    /**
     * Uses the first trimLines lines when the text has more lines than that and those lines are
     * shorter than trimLength. Otherwise, text longer than trimLength keeps trimLength + 1
     * characters, so with the default 200, a 250-character text keeps 201 characters before the
     * label. The length check guarantees that this end index is still within the text.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private CharSequence getTrimmedText() {
        if (this.originalText != null) {
            String tempText = new String(this.originalText.toString());
            Scanner scanner = new Scanner(tempText);
            int i = 0;
            String totalMorLine = "";
            while (scanner.hasNextLine() && i < trimLines) {
                totalMorLine = totalMorLine + (i == 0 ? scanner.nextLine() :  "\n" + scanner.nextLine());
                i++;
            }
            boolean moreLines = scanner.hasNextLine();
            scanner.close();
            if (i == this.trimLines && moreLines) {
                if (totalMorLine.length() < this.trimLength) {
                    return totalMorLine + this.moreText;
                }
            }
        }

        if (this.originalText != null && this.originalText.length() > this.trimLength) {
            return new SpannableStringBuilder(this.originalText, 0, this.trimLength + 1).append(this.moreText);
        } else {
            return this.originalText;
        }
    }

    public CharSequence getOriginalText() {
        return this.originalText;
    }

    public int getTrimLength() {
        return this.trimLength;
    }

    @Override
    public void setText(CharSequence originalText,
                        TextView.BufferType bufferType) {
        this.originalText = originalText;

        // moreText stays null until init runs, so any text set before then is kept untrimmed.
        this.trimmedText = moreText == null ? originalText : getTrimmedText();
        this.textBufferType = bufferType;
        applyText();
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        this.trimmedText = getTrimmedText();
        applyText();
    }

}
