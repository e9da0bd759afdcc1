package com.welravo.ivchannels.viewcontroller;

import android.content.DialogInterface;

import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.utils.AudioFileHelper;

/**
 * On confirm, removes the audio files recorded for the pending post.
 */
public final class GalleryActivityClosure implements ConfirmDialogListener {
    
    final GalleryActivity activity;
    final boolean recaptureVideo;

	public GalleryActivityClosure(GalleryActivity activity) {
		this.activity = activity;
		this.recaptureVideo = false;
	}

	@Override
	public final void onConfirm(DialogInterface dialog) {
        if (activity.userPost != null) {
            String audioPath = activity.userPost.getAudio_local_path();
            String transPath = AudioFileHelper.getConvertedPath(audioPath);
            if (AppUtils.fileExists(audioPath)) {
                AppUtils.deleteFile(audioPath);
            }
            if (AppUtils.fileExists(transPath)) {
                AppUtils.deleteFile(transPath);
            }
            activity.userPost.setAudio_local_path(null);
            activity.userPost.setAudio_vidio_duration(null);
        }
        if (recaptureVideo) {
            activity.captureMedia("v");
        }
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

}
