/*
 * Wraps each AuthApi call in a NetworkTask, runs it through NetworkTaskManager and adapts the
 * answer to a ResultCallback. Lookup calls pass the response data to onSuccess; submit and verify
 * calls pass null, matching their Void result type. No loading text is set, so no dialog appears,
 * and toasts are turned off; failures are logged and forwarded with the server's code and message.
 * Each call builds a new AuthApi on the worker thread from the given context.
 */
package com.evdavan.sdk.ui.auth;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.AuthConfig;
import com.evdavan.sdk.bean.AuthToken;
import com.evdavan.sdk.bean.FaceAuthInfo;
import com.evdavan.sdk.bean.IdentityInfo;
import com.evdavan.sdk.bean.UserAuthResult;
import com.evdavan.sdk.callback.ResultCallback;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.network.NetworkTask;
import com.evdavan.sdk.network.NetworkTaskManager;
import com.evdavan.sdk.util.Logger;

/**
 * The auth flow's server calls, answered on the main thread. The QR value goes with every
 * verification, so the server can tell later who authorised it.
 */
public class AuthUiHelper {

    private static final String TAG = "AuthUiHelper";

    public static void fetchAuthConfig(final Context context, ResultCallback<AuthConfig> callback) {
        run(context, new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse onExecuteEvdavanNetworkInterface() {
                // Runs on the worker thread; the context is captured only to build the AuthApi.
                return new AuthApi(context).getAuthConfig();
            }
        }, callback, true);
    }

    /**
     * hasData is false, so onSuccess gets null; only success or failure matters to the caller.
     */
    public static void verifyOneClickAuth(final Context context, final Account account, final String qrValue, final AuthToken authToken, ResultCallback<Void> callback) {
        run(context, new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse onExecuteEvdavanNetworkInterface() {
                return new AuthApi(context).verifyAuthToken(account, authToken, qrValue);
            }
        }, callback, false);
    }

    public static void fetchIdentityInfo(final Context context, final Account account, ResultCallback<IdentityInfo> callback) {
        run(context, new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse onExecuteEvdavanNetworkInterface() {
                return new AuthApi(context).getIdentityInfo(account);
            }
        }, callback, true);
    }

    public static void submitFaceAuth(final Context context, final Account account, final String qrValue, final String idNo, final String code, final byte[] image, ResultCallback<Void> callback) {
        run(context, new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse onExecuteEvdavanNetworkInterface() {
                // The ID number, code and image bytes go in one request together with the QR
                // value.
                return new AuthApi(context).submitFaceAuth(account, qrValue, idNo, code, image);
            }
        }, callback, false);
    }

    public static void fetchFaceAuthInfo(final Context context, final Account account, ResultCallback<FaceAuthInfo> callback) {
        run(context, new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse onExecuteEvdavanNetworkInterface() {
                return new AuthApi(context).getFaceAuthInfo(account);
            }
        }, callback, true);
    }

    public static void submitFaceResult(final Context context, final Account account, final FaceAuthInfo faceAuthInfo, final String qrValue, ResultCallback<Void> callback) {
        run(context, new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse onExecuteEvdavanNetworkInterface() {
                return new AuthApi(context).submitFaceResult(account, faceAuthInfo, qrValue);
            }
        }, callback, false);
    }

    /**
     * Looked up by QR value alone, without an account.
     */
    public static void queryAuthResult(final Context context, final String qrValue, ResultCallback<UserAuthResult> callback) {
        run(context, new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse onExecuteEvdavanNetworkInterface() {
                return new AuthApi(context).queryAuthResult(qrValue);
            }
        }, callback, true);
    }

    // The caller decides what a failure shows, so no toast here.
    private static <T> void run(Context context, NetworkTaskManager.RequestExecutor executor, final ResultCallback<T> callback, final boolean hasData) {
        NetworkTask task = new NetworkTask.Builder().setRequest(executor).setCallback(new NetworkTaskManager.TaskCallback<T>() {
            @Override
            public void onSuccess(ApiResponse<T> result) {
                // With a null callback the request still runs and failures are still logged, but
                // nobody hears the result.
                if (callback != null) {
                    callback.onSuccess(hasData ? result.getData() : null);
                }
            }

            @Override
            public void onFail(ApiResponse<T> result) {
                Logger.warn(TAG, "request failed: " + result.getCode() + " " + result.getMessage());
                if (callback != null) {
                    // A missing response arrives here as CODE_NETWORK_ERROR with the message "no
                    // answer".
                    callback.onFail(result.getCode(), result.getMessage());
                }
            }

            @Override
            public boolean isShowError(ApiResponse<T> result) {
                // false stops NetworkTaskManager's toast for every failure, a missing response
                // included.
                return false;
            }
        }).build();
        // The task has no loading text, so NetworkTaskManager shows no dialog whatever the
        // context.
        NetworkTaskManager.getInstance().execute(context, task);
    }
}
