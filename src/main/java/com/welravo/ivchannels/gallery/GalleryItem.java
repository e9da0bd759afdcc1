package com.welravo.ivchannels.gallery;

import java.io.File;

/**
 * A picture or a video file on the device, as the gallery lists it.
 */
public class GalleryItem {

    private final String path;
    private final long modified;

    public GalleryItem(File file) {
        this.path = file.getAbsolutePath();
        this.modified = file.lastModified();
    }

    public String getPath() {
        return path;
    }

    /** When the file was last written, for the newest-first order. */
    public long getModified() {
        return modified;
    }
}
