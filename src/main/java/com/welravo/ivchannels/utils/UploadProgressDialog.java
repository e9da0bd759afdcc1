package com.welravo.ivchannels.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of a post upload: a bar counting the kilobytes sent out of the upload's size.
 */
public class UploadProgressDialog extends ProgressDialog {

    public UploadProgressDialog(Context context, String title, long totalBytes) {
        super(context);
        setTitle(title);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setProgressNumberFormat("%1d/%2d KB");
        setIndeterminate(false);
        setCancelable(false);
        setMax(toKb(totalBytes));
    }

    /** Shows the bytes transferred so far; contentLength, when known, corrects the size. */
    public void updateProgress(long transferred, long contentLength) {
        if (contentLength > 0) {
            setMax(toKb(contentLength));
        }
        setProgress(Math.min(toKb(transferred), getMax()));
    }

    private static int toKb(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, (Math.max(0, bytes) + 1023) / 1024);
    }
}
