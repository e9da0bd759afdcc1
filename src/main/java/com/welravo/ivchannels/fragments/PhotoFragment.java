/*
 * Shows JPEG, PNG and WebP files from DCIM and Pictures, filling the gallery's imageList. Picasso
 * draws each one as a square, center-cropped thumbnail. A tap imports a copy of the picture and
 * starts the gallery's image crop on that copy; if no copy is made, it shows a file-not-found
 * message instead.
 */
package com.welravo.ivchannels.fragments;

import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.gallery.GalleryItem;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.GalleryActivity;
import com.welravo.lib.ui.MessageHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The gallery's pictures. A picked picture is copied (the crop deletes its input) and cropped.
 */
public class PhotoFragment extends MediaFragment {

    @Override
    String[] folders() {
        return new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES};
    }

    @Override
    boolean accepts(String name) {
        // The name is already lower-cased by collect, so only lower-case extensions need checking.
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp");
    }

    @Override
    ArrayList<GalleryItem> galleryList(GalleryActivity gallery) {
        return gallery.imageList;
    }

    @Override
    void bind(GalleryItem item, ImageView image, TextView duration, int size) {
        // Pictures have no length, so the duration label is removed.
        duration.setVisibility(View.GONE);
        // Decodes at the cell's size in both directions and crops the center; the empty image
        // shows while loading and when loading fails.
        Picasso.with(image.getContext()).load(new File(item.getPath())).resize(size, size).centerCrop()
                .placeholder(R.drawable.ic_empty_bg_image).error(R.drawable.ic_empty_bg_image).into(image);
    }

    @Override
    void pick(GalleryActivity gallery, GalleryItem item) {
        String copy = AppUtils.importMediaFile("i", item.getPath());
        // A null copy means the import failed, so the crop is never started on a missing file.
        if (copy == null) {
            MessageHelper.showMessage(gallery, getString(R.string.file_not_found));
        } else {
            gallery.startImageCrop(Uri.fromFile(new File(copy)));
        }
    }
}
