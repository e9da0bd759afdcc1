/*
 * Builds one gallery page as a grid of media files, newest first, found by walking the device's
 * shared public folders a few levels deep. Subclasses supply the folders, the file-name test, the
 * list to fill, how a cell is drawn and what a tap does. onCreateView fills the list, then builds
 * a RecyclerView whose Adapter and click handler read that same list by position. When the host is
 * a GalleryActivity, the list is the activity's own, so the activity sees the same items the grid
 * shows.
 */
package com.welravo.ivchannels.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.gallery.GalleryItem;
import com.welravo.ivchannels.utils.GridAutofitLayoutManager;
import com.welravo.ivchannels.viewcontroller.GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * A page of the gallery: a grid of the pictures or videos on the device, newest first, found in
 * the shared camera and media folders. A tap hands the file on to the gallery.
 */
public abstract class MediaFragment extends Fragment {

    /**
     * Sets the cell size: on a screen 1080 pixels wide, each cell is 1080 / 3 = 360 pixels.
     */
    static final int COLUMNS = 3;
    /**
     * Tracing collect from DCIM with 3: it enters a (2), then b (1), then c (0). Files in
     * DCIM/a/b/c are listed, but no folder inside c is entered.
     */
    private static final int FOLDER_DEPTH = 3;

    /**
     * Replaced in onCreateView by the gallery's list when one is given; otherwise this private
     * list stays in use.
     */
    private ArrayList<GalleryItem> items = new ArrayList<>();

    /** The shared folders (Environment.DIRECTORY_*) the page lists. */
    abstract String[] folders();

    /** Whether a file of the (lower-case) name is of the page's kind. */
    abstract boolean accepts(String name);

    /** The gallery's list that holds the page's items. */
    abstract ArrayList<GalleryItem> galleryList(GalleryActivity gallery);

    /** Shows the item in its row: its thumbnail and, for a video, its length. */
    abstract void bind(GalleryItem item, ImageView image, TextView duration, int size);

    /** Hands the tapped item on to the gallery. */
    abstract void pick(GalleryActivity gallery, GalleryItem item);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a GalleryActivity host supplies a list, and a null list from it also keeps the
        // private one.
        ArrayList<GalleryItem> list = getActivity() instanceof GalleryActivity
                ? galleryList((GalleryActivity) getActivity()) : null;
        if (list != null) {
            items = list;
        }
        // Clearing first makes each view creation rebuild the list from disk instead of adding
        // duplicates to what an earlier creation found.
        items.clear();
        for (String folder : folders()) {
            collect(Environment.getExternalStoragePublicDirectory(folder), FOLDER_DEPTH);
        }
        // Sorts by modification time, largest first; Collections.sort is stable, so files with
        // equal times keep their scan order.
        Collections.sort(items, new Comparator<GalleryItem>() {
            @Override
            public int compare(GalleryItem a, GalleryItem b) {
                return Long.compare(b.getModified(), a.getModified());
            }
        });
        RecyclerView grid = new RecyclerView(inflater.getContext());
        // Uses the whole screen width, not the container's width, to get the side of a square
        // cell.
        int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        grid.setLayoutManager(new GridAutofitLayoutManager(inflater.getContext(), size));
        grid.setAdapter(new Adapter(size));
        return grid;
    }

    /**
     * A null folder, or one whose listFiles returns null (unreadable or not a folder), adds
     * nothing. Hidden folders are skipped, but hidden files are still offered to accepts.
     */
    private void collect(File dir, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // At depth 0 files are still collected, but no subfolder is entered.
                if (depth > 0 && !file.getName().startsWith(".")) {
                    collect(file, depth - 1);
                }
            } else if (accepts(file.getName().toLowerCase(Locale.US))) {
                items.add(new GalleryItem(file));
            }
        }
    }

    private final class Adapter extends RecyclerView.Adapter<Holder> {

        private final int size;

        Adapter(int size) {
            this.size = size;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_media, parent, false);
            // Makes the image as tall as a cell is wide, so each cell is square.
            row.findViewById(R.id.iv_gallery_media).getLayoutParams().height = size;
            return new Holder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            bind(items.get(position), holder.image, holder.duration, size);
            // The listener is set again on every bind because holders are reused for other
            // positions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than the bound position, which may
                    // be stale. NO_POSITION means the row is no longer bound to an item.
                    int at = holder.getAdapterPosition();
                    if (at != RecyclerView.NO_POSITION && getActivity() instanceof GalleryActivity) {
                        pick((GalleryActivity) getActivity(), items.get(at));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Keeps a row's image and duration views so a bind does not search for them each time.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView duration;

        Holder(View row) {
            super(row);
            image = (ImageView) row.findViewById(R.id.iv_gallery_media);
            duration = (TextView) row.findViewById(R.id.tv_gallery_duration);
        }
    }
}
