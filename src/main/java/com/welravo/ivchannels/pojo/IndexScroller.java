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
    int currentSectionIndex = -1;
    RectF indexBounds;
    float indexWidth,indexPadding,previewGap;
    float touchY;
    int touchStartX, touchStartY;
    boolean isIndexing = false;
    ListView listView = null;
    SectionIndexer sectionIndexer = null;
    public IndexScroller(Context context,ListView lv) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        listView = lv;
        setAdapter(listView.getAdapter());
        indexWidth = 20 * density;
        indexPadding = 5 * density;
        previewGap = 2 * density;
    }

    // detect the section from the position of y
    // returns: int - section index
    final int sectionForY(float y) {
        if(sections == null || sections.length == 0)
            return 0;
        if(y < indexBounds.top + indexPadding) // above first
            return 0;
        if(y >= indexBounds.top + indexBounds.height() - indexPadding)
            // below last
            return sections.length - 1;
        return (int) ((y - indexBounds.top - indexPadding) / ((indexBounds.height() - 2 * indexPadding) / sections.length));
    }

    final boolean isInsideIndex(float x, float y) {
        if(x >= indexBounds.left
                && y >= indexBounds.top
                && y <= indexBounds.top + indexBounds.height())
            return true;
        return false;
    }

    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }

}
