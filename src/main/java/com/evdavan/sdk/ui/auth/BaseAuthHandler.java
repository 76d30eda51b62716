/*
 * Base for the auth steps. authorize stores the activity as the context, and setCallback stores
 * the listener that subclasses report to. It keeps two separate non-cancelable progress dialogs:
 * one on that stored context and one on a page context the caller passes in. Each show call first
 * dismisses the previous dialog of its own kind, so at most one of each is up at a time.
 */
package com.evdavan.sdk.ui.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** The auth steps' activity, callback, and a loading dialog there or on the step service's own page. */
public abstract class BaseAuthHandler implements AuthDialog {

    protected Context context;
    protected AuthCallback callback;

    /**
     * The dialog shown on the stored activity; null when none is up or when it could not be shown.
     */
    private ProgressDialog loadingDialog;
    /**
     * The dialog shown on a caller-supplied page context; only resetLoading clears it, hideLoading
     * leaves it alone.
     */
    private ProgressDialog pageLoadingDialog;

    @Override
    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void authorize(Activity activity) {
        this.context = activity;
    }

    protected void showLoading(String message) {
        hideLoading();
        loadingDialog = show(context, message);
    }

    protected void showLoading(Context pageContext, String message) {
        resetLoading();
        pageLoadingDialog = show(pageContext, message);
    }

    protected void hideLoading() {
        dismiss(loadingDialog);
        loadingDialog = null;
    }

    protected void resetLoading() {
        dismiss(pageLoadingDialog);
        pageLoadingDialog = null;
    }

    private static ProgressDialog show(Context context, String message) {
        // Returns null for a non-activity context such as an application context, or for a
        // finishing activity, because a dialog window can't be added there; dismiss accepts that
        // null.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // its window went with the activity
            }
        }
    }
}
