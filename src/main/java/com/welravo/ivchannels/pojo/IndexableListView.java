/*
 * A ListView that paints a letter index bar along its right edge, plus a centred preview box for
 * the section being touched. It keeps its layout and selection state in an IndexScroller created
 * at construction. onSizeChanged places the bar rectangle, setAdapter hands the adapter to the
 * scroller, and onTouchEvent turns presses and drags inside the bar into section selections and
 * list jumps. draw reads the same scroller fields to render. Because onInterceptTouchEvent always
 * returns true, every touch reaches this view's onTouchEvent instead of its rows.
 */
package com.welravo.ivchannels.pojo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.welravo.ivchannels.R;

public class IndexableListView extends ListView {

    /**
     * Shared by draw, onSizeChanged and onTouchEvent: bar geometry, sections, indexer and the
     * isIndexing/currentSection selection state all live here.
     */
    private IndexScroller scroller = null;
    /**
     * The last event passed to onTouchEvent; null until the first touch.
     */
    private MotionEvent touchEvent = null;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    private void initScroller() {
        if (scroller == null) {
            scroller = new IndexScroller(getContext(), this);
        }
        // With alphaRate at 1, the index letters in draw get alpha 255, which is fully opaque.
        scroller.alphaRate = 1.0f;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Overlay index bar
        if (scroller != null) {
            Paint indexbarPaint = new Paint();
            indexbarPaint.setColor(ContextCompat.getColor(scroller.context, R.color.colorAccent));
            // Alpha is alphaRate times 0, so the rounded bar background is always drawn fully
            // transparent and only the letters show.
            indexbarPaint.setAlpha((int) (scroller.alphaRate * 0.0f));
            indexbarPaint.setAntiAlias(true);
            canvas.drawRoundRect(scroller.indexbarRect, scroller.density * 5.0f, scroller.density * 5.0f, indexbarPaint);

            if (scroller.sections != null && scroller.sections.length > 0) {
                // Preview of the section being selected
                if (scroller.currentSection >= 0) {
                    Paint previewPaint = new Paint();
                    previewPaint.setColor(Color.BLACK);
                    previewPaint.setAlpha(80);
                    previewPaint.setAntiAlias(true);
                    previewPaint.setShadowLayer(3.0f, 0.0f, 0.0f, Color.argb(64, 0, 0, 0));

                    Paint previewTextPaint = new Paint();
                    previewTextPaint.setColor(ContextCompat.getColor(scroller.context, R.color.colorAccent));
                    previewTextPaint.setAntiAlias(true);
                    previewTextPaint.setTextSize(scroller.scaledDensity * 45.0f);

                    float previewTextWidth = previewTextPaint.measureText(scroller.sections[scroller.currentSection]);
                    // Side of the square preview: text height (descent minus the negative ascent)
                    // plus padding on both sides. For example, text height 60 with padding 10
                    // gives 80, which in a 1080x1920 list spans x 500-580 and y 920-1000.
                    float previewSize = scroller.previewPadding * 2.0f + previewTextPaint.descent() - previewTextPaint.ascent();
                    RectF previewRect = new RectF((scroller.listViewWidth - previewSize) / 2.0f,
                            (scroller.listViewHeight - previewSize) / 2.0f,
                            (scroller.listViewWidth - previewSize) / 2.0f + previewSize,
                            (scroller.listViewHeight - previewSize) / 2.0f + previewSize);

                    canvas.drawRoundRect(previewRect, scroller.density * 5.0f, scroller.density * 5.0f, previewPaint);
                    // Subtracting the negative ascent moves the baseline down from the padded top
                    // edge, so the glyph sits inside the square instead of above it.
                    canvas.drawText(scroller.sections[scroller.currentSection],
                            previewRect.left + (previewSize - previewTextWidth) / 2.0f - 1.0f,
                            previewRect.top + scroller.previewPadding - previewTextPaint.ascent() + 1.0f, previewTextPaint);
                }

                Paint indexPaint = new Paint();
                indexPaint.setColor(Color.GRAY);
                indexPaint.setAlpha((int) (scroller.alphaRate * 255.0f));
                indexPaint.setAntiAlias(true);
                indexPaint.setTextSize(scroller.scaledDensity * 12.0f);

                // The bar height minus its top and bottom margins is split evenly among sections.
                // For example, a 1000 px bar with 10 px margins and 26 sections gives about 37.7
                // px per slot; each letter is then centred in its slot and across indexbarWidth.
                float sectionHeight = (scroller.indexbarRect.height() - scroller.indexbarMargin * 2.0f) / scroller.sections.length;
                float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2.0f;
                for (int i = 0; i < scroller.sections.length; i++) {
                    float paddingLeft = (scroller.indexbarWidth - indexPaint.measureText(scroller.sections[i])) / 2.0f;
                    canvas.drawText(scroller.sections[i], scroller.indexbarRect.left + paddingLeft,
                            scroller.indexbarRect.top + scroller.indexbarMargin + i * sectionHeight + paddingTop - indexPaint.ascent(),
                            indexPaint);
                }
            }
        }
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // Ignored; the index bar is used instead.
    }

    /**
     * Returns the same object last passed to onTouchEvent, not a copy.
     */
    public MotionEvent getTouchPosition(){
        return touchEvent;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture, from its DOWN onward, to this view's onTouchEvent
        // rather than to child rows.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (scroller != null) {
            scroller.listViewWidth = w;
            scroller.listViewHeight = h;
            // The bar is a column indexbarWidth wide, inset indexbarMargin from the right, top and
            // bottom. For example, w 1080, h 1920, margin 10 and width 40 give
            // (1030,10)-(1070,1910).
            scroller.indexbarRect = new RectF(w - scroller.indexbarMargin - scroller.indexbarWidth,
                    scroller.indexbarMargin, w - scroller.indexbarMargin, h - scroller.indexbarMargin);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchEvent = ev;
        // Intercept ListView's touch event
        if (scroller != null) {
            SectionIndexer indexer = scroller.indexer;
            boolean handled = false;
            if (indexer != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only a DOWN inside the bar starts indexing; any other DOWN falls through
                        // to normal list scrolling.
                        if (scroller.contains(ev.getX(), ev.getY())) {
                            scroller.isIndexing = true;
                            scroller.currentSection = scroller.getSectionByPoint(ev.getY());
                            // Jumps the list to the adapter position the indexer gives for the
                            // touched section.
                            scroller.listView.setSelection(scroller.indexer.getPositionForSection(scroller.currentSection));
                            handled = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (scroller.isIndexing) {
                            scroller.isIndexing = false;
                            // Resetting to -1 hides the preview on the next draw. UP is not marked
                            // handled, so ListView still receives it.
                            scroller.currentSection = -1;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (scroller.isIndexing) {
                            if (scroller.contains(ev.getX(), ev.getY())) {
                                scroller.currentSection = scroller.getSectionByPoint(ev.getY());
                                scroller.listView.setSelection(scroller.indexer.getPositionForSection(scroller.currentSection));
                            }
                            // Once indexing has started, MOVE events are consumed even outside the
                            // bar so the list does not scroll; the selection only changes while
                            // the finger is inside.
                            handled = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (handled) {
                return true;
            }
        }

        // Events that were not handled, and all events when the scroller has no indexer, get
        // ordinary ListView behaviour.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        if (scroller != null) {
            scroller.setAdapter(adapter);
        }
    }
}
