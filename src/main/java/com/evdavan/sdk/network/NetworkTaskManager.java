/*
 * Runs a NetworkTask's request on AsyncTask's thread pool and delivers the answer on the main
 * thread. A progress dialog appears first only when the context is a live Activity and the task
 * has loading text, and it is dismissed before any callback runs. Without a callback the result is
 * dropped. A null response becomes a network-error ApiResponse, so callbacks never receive null.
 */
package com.evdavan.sdk.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Runs NetworkTasks off the main thread and answers their callbacks on it: code 0 to onSuccess,
 * any other to onFail (with a toast of the message unless isShowError says no), then onEnd.
 */
public class NetworkTaskManager {

    /**
     * Eager singleton; the manager keeps no per-task state, so one instance serves every caller.
     */
    private static final NetworkTaskManager INSTANCE = new NetworkTaskManager();

    public static NetworkTaskManager getInstance() {
        return INSTANCE;
    }

    private NetworkTaskManager() {
    }

    public interface RequestExecutor {
        ApiResponse onExecuteEvdavanNetworkInterface();
    }

    /**
     * A class with empty defaults, not an interface, so callers override only the hooks they need;
     * isShowError is true unless overridden.
     */
    public static class TaskCallback<T> {

        public void onSuccess(ApiResponse<T> result) {
        }

        public void onFail(ApiResponse<T> result) {
        }

        public boolean isShowError(ApiResponse<T> result) {
            return true;
        }

        public void onEnd() {
        }
    }

    @SuppressWarnings("unchecked")
    public void execute(final Context context, final NetworkTask task) {
        final ProgressDialog dialog;
        if (context instanceof Activity && !StringUtil.isEmpty(task.getLoadingMessage())
                && !((Activity) context).isFinishing()) {
            // Indeterminate and not cancelable by the player, so it stays up until the response
            // arrives.
            dialog = ProgressDialog.show(context, null, task.getLoadingMessage(), true, false);
        } else {
            dialog = null;
        }
        // THREAD_POOL_EXECUTOR lets several tasks run at once instead of queuing on AsyncTask's
        // serial default.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Runs on a worker thread, so the executor must not touch views.
                return task.getRequestExecutor().onExecuteEvdavanNetworkInterface();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                TaskCallback callback = task.getCallback();
                if (callback == null) {
                    return;
                }
                if (response == null) {
                    response = new ApiResponse<Object>(ApiResponse.CODE_NETWORK_ERROR, "no answer", null);
                }
                if (response.getCode() == ApiResponse.CODE_SUCCESS) {
                    callback.onSuccess(response);
                } else {
                    if (callback.isShowError(response)) {
                        ToastUtil.show(context, response.getMessage());
                    }
                    callback.onFail(response);
                }
                // Runs after either branch, whatever the code, but not at all when there is no
                // callback.
                callback.onEnd();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
