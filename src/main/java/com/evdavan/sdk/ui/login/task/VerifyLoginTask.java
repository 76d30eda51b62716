/*
 * Checks a stored uid and token with the server on an AsyncTaskBase and reports only valid or
 * refused through its own Callback.
 */
package com.evdavan.sdk.ui.login.task;

import android.content.Context;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.AsyncTaskBase;

/** Whether a stored login (uid and token) is still valid; with showError the task shows the refusal. */
public class VerifyLoginTask extends AsyncTaskBase {

    public interface Callback {
        void onSuccess();

        void onFail(ApiResponse<Object> response);
    }

    private final long userId;
    private final String token;
    private final boolean showError;
    private final Callback callback;

    public VerifyLoginTask(Context context, long userId, String token, boolean showLoading, boolean showError, Callback callback) {
        super(context, null, showLoading);
        this.userId = userId;
        this.token = token;
        this.showError = showError;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return new AuthApi(contextRef.get()).checkToken(userId, token);
    }

    @Override
    protected void onSuccess(ApiResponse<?> response) {
        callback.onSuccess();
    }

    @Override
    protected void onFail(ApiResponse<?> response) {
        fail(response);
    }

    @Override
    protected void onException(ApiResponse<?> response) {
        fail(response);
    }

    /**
     * A cancelled check reaches the callback as a failure but never shows an error, whatever
     * showError says.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onCancel(ApiResponse<?> response) {
        callback.onFail((ApiResponse<Object>) response);
    }

    @SuppressWarnings("unchecked")
    private void fail(ApiResponse<?> response) {
        // The base class's failure handling runs only with showError. The callback hears the
        // failure either way, so a silent check still learns that the token was refused.
        if (showError) {
            super.onFail(response);
        }
        // The cast only changes the generic type, so the callback gets the same response object.
        callback.onFail((ApiResponse<Object>) response);
    }
}
