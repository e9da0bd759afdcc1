/*
 * Geometry and hit-testing for a vertical index bar beside a ListView. The constructor reads
 * display density, takes section titles from the list's adapter and sizes the bar in
 * density-independent units. getSectionByPoint maps a y coordinate to a section index, and
 * contains tests whether a point falls on the bar. contains always reads indexbarRect and
 * getSectionByPoint does so once sections exist, so it must be non-null by then.
 */
package com.welravo.ivchannels.pojo;

import android.content.Context;
import android.graphics.RectF;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexScroller { float density;
    float scaledDensity;
    Context context;
    String[] sections = null;
    int currentSection = -1;
    RectF indexbarRect;
    float indexbarWidth,indexbarMargin,previewPadding;
    float alphaRate;
    int listViewWidth, listViewHeight;
    float touchY;
    int touchStartX, touchStartY;
    boolean isIndexing = false;
    ListView listView = null;
    SectionIndexer indexer = null;
    public IndexScroller(Context context,ListView lv) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        listView = lv;
        setAdapter(listView.getAdapter());
        // 20, 5 and 2 dp are converted to pixels; at density 2.0 that gives 40, 10 and 4 px.
        indexbarWidth = 20 * density;
        indexbarMargin = 5 * density;
        previewPadding = 2 * density;
    }

    // detect the section from the position of y
    // returns: int - section index
    final int getSectionByPoint(float y) {
        // With no sections, every point maps to 0 without touching indexbarRect.
        if(sections == null || sections.length == 0)
            return 0;
        if(y < indexbarRect.top + indexbarMargin) // above first
            return 0;
        if(y >= indexbarRect.top + indexbarRect.height() - indexbarMargin)
            // below last
            return sections.length - 1;
        // The height between both margins is split evenly among the sections. Example: top 100,
        // height 440, margin 10 and 4 sections give slots of 105 px, so y 325 maps to (325 - 110)
        // / 105 = 2; y below 110 gives 0 and y at or past 530 gives 3.
        return (int) ((y - indexbarRect.top - indexbarMargin) / ((indexbarRect.height() - 2 * indexbarMargin) / sections.length));
    }

    final boolean contains(float x, float y) {
        // Top and bottom are inclusive, and horizontally only the left edge is compared.
        if(x >= indexbarRect.left
                && y >= indexbarRect.top
                && y <= indexbarRect.top + indexbarRect.height())
            return true;
        return false;
    }

    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            indexer = (SectionIndexer) adapter;
            // An adapter that is not a SectionIndexer leaves the earlier indexer and sections
            // unchanged. The cast requires getSections to return a String[] at runtime, or it
            // throws ClassCastException.
            sections = (String[]) indexer.getSections();
        }
    }

}
