/*
 * Draws its text with one anti-aliased paint, set up in the constructor. setText swaps the string
 * and asks for a redraw, and draw finds the centre from the current bounds on every call.
 */
package com.welravo.ivchannels.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.welravo.ivchannels.R;

/**
 * A drawable of one short text, centred in its bounds (the recorder's countdown frames).
 */
public class TextDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TextDrawable(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.white));
        paint.setTextAlign(Paint.Align.CENTER);
        // 24 sp is turned into pixels through the display metrics, so the text size follows the
        // user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                context.getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text;
        // Without invalidateSelf, the view holding the drawable would keep showing the old text
        // until it redraws for some other reason.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down until the glyphs sit centred. With ascent -22 and descent 6, the baseline
        // lands 8 px below the centre.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the glyphs are painted and the rest of the bounds
        // stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}
