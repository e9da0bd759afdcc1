/*
 * Every message method runs through show, which looks for the screen behind a context and
 * otherwise falls back to a toast. The single progress dialog lives in one static field, so
 * showing a new dialog first closes the previous one.
 */
package com.welravo.lib.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welravo.lib.core.LibraryInitializer;

/**
 * Shows messages and the one progress dialog of the app.
 * A message goes to a snackbar over the screen when the context is a screen, else to a toast.
 */
public final class MessageUtils {

    /**
     * The dialog last shown by showProgressDialog, or null once it is hidden or before any has
     * been shown.
     */
    private static ProgressDialog progressDialog;

    private MessageUtils() {
    }

    /**
     * The message, error and error-message variants behave alike: a long snackbar, or else a
     * toast.
     */
    public static void showMessage(Context context, String message) {
        show(context, message, Snackbar.LENGTH_LONG);
    }

    public static void showError(Context context, String message) {
        show(context, message, Snackbar.LENGTH_LONG);
    }

    public static void showErrorMessage(Context context, String message) {
        show(context, message, Snackbar.LENGTH_LONG);
    }

    public static void showToast(Context context, String message) {
        // A null context falls back to the one kept by LibraryInitializer; with neither context,
        // or with an empty message, nothing is shown.
        Context target = context != null ? context : LibraryInitializer.getContext();
        if (target != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(target, message, Toast.LENGTH_LONG).show();
        }
    }

    private static void show(Context context, String message, int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Activity activity = findActivity(context);
        // A screen that is finishing gets no snackbar, and the message becomes a toast instead.
        if (activity != null && !activity.isFinishing()) {
            View root = activity.findViewById(android.R.id.content);
            if (root != null) {
                try {
                    Snackbar.make(root, message, duration).show();
                    return;
                } catch (IllegalArgumentException e) {
                    // the screen's theme cannot host a snackbar: a toast follows
                }
            }
        }
        // Also reached when the content view is missing; the toast uses the context as given, not
        // the unwrapped screen.
        showToast(context, message);
    }

    /** Shows the progress dialog with the message, in place of one already showing. Needs a screen. */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        // The earlier dialog is closed even when no new one can be shown, so a null return means
        // no dialog is showing.
        hideProgress();
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // Because it cannot be cancelled, it stays until hideProgress or one of its aliases runs.
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = dialog;
        return dialog;
    }

    public static void showProgress(Context context, String message) {
        showProgressDialog(context, message);
    }

    public static void showLoading(Context context, String message) {
        showProgressDialog(context, message);
    }

    /** Closes the progress dialog, if one is showing. */
    public static void hideProgress() {
        ProgressDialog dialog = progressDialog;
        // The field is cleared before dismissing, so a second call finds nothing to close.
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its screen is already gone
            }
        }
    }

    public static void dismissProgress() {
        hideProgress();
    }

    public static void dismissProgressDialog() {
        hideProgress();
    }

    private static Activity findActivity(Context context) {
        // Unwraps base contexts one by one: a ContextThemeWrapper around a screen yields that
        // screen, while an application context ends in null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
