/*
 * Base for SDK server calls. A subclass supplies doInBackground; this class shows an optional
 * loading dialog before the call, closes it afterwards, and turns the result into a single hook
 * call. Any result that is not an ApiResponse, null included, counts as an unanswered call. The
 * context is held weakly, so the toasts in onFail and onException are passed null once it has been
 * collected.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * One server call off the main thread. doInBackground returns the ApiResponse; on the main thread
 * code 0 goes to onSuccess, an unanswered call (ApiResponse.CODE_NETWORK_ERROR) to onException,
 * any other code to onFail, and a loading dialog closed by the user to onCancel.
 */
public abstract class AsyncTaskBase extends AsyncTask<Object, Void, Object> {

    public static String TAG = "AsyncTaskBase";

    protected WeakReference<Context> contextRef;

    private String loadingMessage;
    /**
     * Fixed at construction; the two-argument constructor sets it to true.
     */
    private final boolean showLoading;
    private boolean cancelable = true;
    private ProgressDialog loadingDialog;

    public AsyncTaskBase(Context context, String loadingMessage) {
        this(context, loadingMessage, true);
    }

    public AsyncTaskBase(Context context, String loadingMessage, boolean showLoading) {
        this.contextRef = new WeakReference<Context>(context);
        this.loadingMessage = loadingMessage;
        this.showLoading = showLoading;
    }

    /** Before execute(): the loading dialog's text (none while empty). */
    public void setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
    }

    /** Before execute(): whether the player may close the loading dialog (and cancel the task). */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    protected void onPreExecute() {
        Context context = contextRef.get();
        // A dialog needs an Activity window that is not finishing. With any other context, or with
        // no loading text, the task runs without a dialog.
        if (showLoading && !StringUtil.isEmpty(loadingMessage) && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so
                    // closing the dialog leads to onCancel and no result hook.
                    cancel(true);
                }
            });
            loadingDialog.show();
        }
    }

    @Override
    protected abstract Object doInBackground(Object... params);

    @Override
    protected void onPostExecute(Object result) {
        dismissLoading();
        ApiResponse<?> response = result instanceof ApiResponse ? (ApiResponse<?>) result
                : new ApiResponse<Object>(ApiResponse.CODE_NETWORK_ERROR, "no answer", null);
        if (response.getCode() == ApiResponse.CODE_SUCCESS) {
            onSuccess(response);
        } else if (response.getCode() == ApiResponse.CODE_NETWORK_ERROR) {
            onException(response);
        } else {
            onFail(response);
        }
    }

    @Override
    protected void onCancelled() {
        dismissLoading();
        // No server answer exists here, so a response is built with the network-error code and the
        // text "cancelled".
        onCancel(new ApiResponse<Object>(ApiResponse.CODE_NETWORK_ERROR, "cancelled", null));
    }

    /**
     * Empty by default; a subclass overrides it to use the data.
     */
    protected void onSuccess(ApiResponse<?> response) {
    }

    /** The server refused the call: its message is shown. */
    protected void onFail(ApiResponse<?> response) {
        ToastUtil.show(contextRef.get(), response.getMessage());
    }

    protected void onCancel(ApiResponse<?> response) {
    }

    /** The server could not be reached. */
    protected void onException(ApiResponse<?> response) {
        ToastUtil.show(contextRef.get(), response.getMessage());
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (RuntimeException e) {
                // the window may already be gone with its activity
            }
        }
        // Set to null even when dismiss threw, so a second call does nothing.
        loadingDialog = null;
    }
}
