/*
 * Runs a TaskRequest on AsyncTask's thread pool. onPreExecute may show a cancelable loading
 * dialog, doInBackground runs the request's Task, and onPostExecute or onCancelled hand the
 * outcome to the request's TaskCallback on the main thread. ApiResult.isSuccess splits success
 * from failure. The token-expired code is checked only after the callback has run, so the callback
 * sees the failure before PayHelper ends the payment.
 */
package com.evdavan.pay.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.evdavan.pay.PayHelper;
import com.evdavan.pay.bean.ApiResult;
import com.evdavan.pay.util.DialogUtil;
import com.evdavan.sdk.util.ActivityUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Runs the pay page's requests off the main thread and answers on it: success to onSuccess, any
 * other code to onFailure (after a toast of the message unless the callback says no), a loading
 * dialog closed by the player to onCancel. An expired token also closes the payment.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    private TaskExecutor() {
    }

    /** The work of one request; runs off the main thread. */
    public interface Task {
        ApiResult doInBackground();
    }

    /**
     * Every method has an empty or true default, so callers override only the outcomes they need.
     */
    public static class TaskCallback<T> {

        public void onSuccess(ApiResult<T> result) {
        }

        public void onFailure(ApiResult<T> result) {
        }

        public void onCancel() {
        }

        public boolean isShowErrorToast() {
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    public void execute(final Context context, final TaskRequest request) {
        final TaskCallback callback = request.getCallback();
        // The thread pool lets several requests run at once instead of queueing on AsyncTask's
        // serial default.
        new AsyncTask<Void, Void, ApiResult>() {

            private Dialog loadingDialog;

            @Override
            protected void onPreExecute() {
                // A dialog appears only for a non-silent request with a loading message on a live
                // Activity; otherwise the task runs with no UI and the player cannot cancel it.
                if (!request.isSilent() && !StringUtil.isEmpty(request.getLoadingMessage())
                        && context instanceof Activity && ActivityUtil.isAlive((Activity) context)) {
                    loadingDialog = DialogUtil.createLoadingDialog(context, request.getLoadingMessage(), null);
                    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // cancel(true) interrupts the worker and makes AsyncTask call
                            // onCancelled instead of onPostExecute, so the callback hears only
                            // onCancel.
                            cancel(true);
                        }
                    });
                    loadingDialog.show();
                }
            }

            @Override
            protected ApiResult doInBackground(Void... params) {
                return request.getTask().doInBackground();
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                dismissLoading();
                if (result.isSuccess()) {
                    callback.onSuccess(result);
                } else {
                    if (callback.isShowErrorToast()) {
                        ToastUtil.show(context, result.getMessage());
                    }
                    callback.onFailure(result);
                }
                // Checked after onSuccess or onFailure, so on an expired token the callback runs
                // and a toast may show before the session is reported and an Activity context is
                // finished.
                if (result.getCode() == ApiResult.CODE_TOKEN_EXPIRED) {
                    PayHelper.getInstance(context).onSessionExpired(context);
                }
            }

            @Override
            protected void onCancelled() {
                dismissLoading();
                callback.onCancel();
            }

            // loadingDialog is only set when context is an Activity, so the cast in the check runs
            // only then.
            private void dismissLoading() {
                // The dialog's window went with a destroyed activity.
                if (loadingDialog != null && loadingDialog.isShowing() && !((Activity) context).isDestroyed()) {
                    loadingDialog.dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
