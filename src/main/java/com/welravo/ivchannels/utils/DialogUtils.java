package com.welravo.ivchannels.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ProgressBar;

import com.welravo.ivchannels.listener.ConfirmDialogListener;
import com.welravo.ivchannels.listener.DialogButtonListener;

/**
 * The app's dialogs: alerts, confirmations, the blocking progress spinner and the upload progress.
 */
public final class DialogUtils {

    private static final String PROGRESS_TAG = "dialog_utils_progress";
    private static UploadProgressDialog uploadProgressDialog;

    /** Told when the user confirms a dialog. */
    public interface ConfirmListener {
        void onConfirm();
    }

    private DialogUtils() {
    }

    /** An alert with a title and one button; the button, or cancelling, answers the listener. */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String positive,
                                              ConfirmDialogListener listener) {
        return showAlertDialog(context, title, message, positive, null, listener);
    }

    /** An alert with a title and two buttons; cancelling counts as the negative button. */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String positive,
                                              String negative, final ConfirmDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onPositiveClick(dialog);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) listener.onNegativeClick(dialog);
                    }
                });
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onNegativeClick(dialog);
                }
            });
        }
        return builder.show();
    }

    /** A question without a title. */
    public static AlertDialog showConfirmDialog(Context context, String message, String positive, String negative,
                                                ConfirmDialogListener listener) {
        return showAlertDialog(context, null, message, positive, negative, listener);
    }

    /** A question without a title, for callers that only act on the confirmation. */
    public static AlertDialog showConfirmDialog(Context context, String message, String positive, String negative,
                                                final ConfirmListener listener) {
        return showAlertDialog(context, null, message, positive, negative, new ConfirmDialogListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                if (listener != null) listener.onConfirm();
            }
        });
    }

    public static AlertDialog showConfirmDialogWithTitle(Context context, String title, String message, String positive,
                                                         String negative, ConfirmDialogListener listener) {
        return showAlertDialog(context, title, message, positive, negative, listener);
    }

    /**
     * A question with two buttons. The title shows only when showTitle is set; a cancelable dialog
     * closes on back without an answer.
     */
    public static AlertDialog showConfirmationDialog(Context context, String title, boolean showTitle, String message,
                                                     boolean cancelable, String positive, String negative,
                                                     final DialogButtonListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onPositiveClick(dialog);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onNegativeClick(dialog);
                    }
                });
        if (showTitle) {
            builder.setTitle(title);
        }
        return builder.show();
    }

    /** Shows the blocking progress spinner over the screen owning the fragment manager. */
    public static void showProgress(FragmentManager fragmentManager) {
        if (fragmentManager == null || fragmentManager.findFragmentByTag(PROGRESS_TAG) != null) {
            return;
        }
        fragmentManager.beginTransaction().add(new ProgressFragment(), PROGRESS_TAG).commitAllowingStateLoss();
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // a transaction is running: the spinner shows when it ends
        }
    }

    /** Closes the progress spinner, if it is showing. */
    public static void hideProgress(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(PROGRESS_TAG);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static void showDialog(FragmentManager fragmentManager) {
        showProgress(fragmentManager);
    }

    public static void hideDialog(FragmentManager fragmentManager) {
        hideProgress(fragmentManager);
    }

    /** Shows the upload progress of a post of totalBytes. */
    public static UploadProgressDialog showUploadProgressDialog(Context context, String title, long totalBytes) {
        dismissDialog();
        UploadProgressDialog dialog = new UploadProgressDialog(context, title, totalBytes);
        dialog.show();
        uploadProgressDialog = dialog;
        return dialog;
    }

    /** Closes the upload progress dialog, if one is showing. */
    public static void dismissDialog() {
        UploadProgressDialog dialog = uploadProgressDialog;
        uploadProgressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its screen is already gone
            }
        }
    }

    /** The spinner dialog shown by showProgress. */
    public static class ProgressFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            ProgressBar bar = new ProgressBar(getActivity());
            int padding = Math.round(24 * getResources().getDisplayMetrics().density);
            bar.setPadding(padding, padding, padding, padding);
            return new AlertDialog.Builder(getActivity()).setView(bar).create();
        }
    }
}
