/*
 * Shows MP4, 3GP, MKV and WebM files from DCIM and Movies, filling the gallery's videoList. Each
 * cell shows a thumbnail and the video's formatted length. A stored thumbnail is used when one
 * exists; otherwise one is made from the video. A tap imports a copy, makes its thumbnail and then
 * calls the gallery's onActivityResult with REQUEST_VIDEO_CAPTURE, RESULT_OK and the copy's file
 * URI. The gallery then handles the copy exactly as it handles a recorded video.
 */
package com.welravo.ivchannels.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.gallery.GalleryItem;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.GalleryActivity;
import com.welravo.lib.ui.MessageHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The gallery's videos with their lengths. A picked video is copied (a post deletes its media when
 * done) with its thumbnail and handed to the gallery as a recorded video is.
 */
public class VideoFragment extends MediaFragment {

    @Override
    String[] folders() {
        return new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES};
    }

    @Override
    boolean accepts(String name) {
        return name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mkv") || name.endsWith(".webm");
    }

    @Override
    ArrayList<GalleryItem> galleryList(GalleryActivity gallery) {
        return gallery.videoList;
    }

    @Override
    void bind(GalleryItem item, ImageView image, TextView duration, int size) {
        duration.setVisibility(View.VISIBLE);
        // The length is read from the file on every bind, on the thread that binds.
        duration.setText(AppUtils.formatDuration(AppUtils.getVideoDuration(item.getPath())));
        // Looks for a stored thumbnail named after the video's file name, and makes one from the
        // video only when none exists.
        String thumbnail = AppUtils.getThumbnailPath("i", AppUtils.getFileName(item.getPath()));
        if (!AppUtils.fileExists(thumbnail)) {
            thumbnail = AppUtils.createVideoThumbnail(item.getPath());
        }
        // A null path means no thumbnail could be made, so the fixed empty image is shown instead.
        if (thumbnail == null) {
            image.setImageResource(R.drawable.ic_empty_bg_image);
        } else {
            Picasso.with(image.getContext()).load(new File(thumbnail)).resize(size, size).centerCrop()
                    .placeholder(R.drawable.ic_empty_bg_image).error(R.drawable.ic_empty_bg_image).into(image);
        }
    }

    @Override
    void pick(GalleryActivity gallery, GalleryItem item) {
        String copy = AppUtils.importMediaFile("v", item.getPath());
        if (copy == null) {
            MessageHelper.showMessage(gallery, getString(R.string.file_not_found));
            return;
        }
        // Makes the copy's thumbnail before the gallery handles it; the returned path is not used
        // here.
        AppUtils.createVideoThumbnail(copy);
        // Builds a result Intent whose data is the copy's URI, the same form a camera capture
        // returns.
        gallery.onActivityResult(AppConstants.REQUEST_VIDEO_CAPTURE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(copy))));
    }
}
