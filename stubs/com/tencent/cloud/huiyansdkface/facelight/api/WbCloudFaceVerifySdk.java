package com.tencent.cloud.huiyansdkface.facelight.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.tencent.cloud.huiyansdkface.facelight.ui.FaceVerifyActivity;

import java.io.Serializable;

/**
 * Stand-in for the Tencent face verify SDK: initAdvSdk checks the InputData under "inputData" and
 * answers on the main thread (a missing or empty field fails with code "input");
 * startWbFaceVerifySdk opens FaceVerifyActivity, whose Pass reports success and whose Cancel (or
 * back) reports code "41000". The result listener hears exactly one result per start.
 */
public class WbCloudFaceVerifySdk {

    private static final String TAG = "WbCloudFaceVerifySdk";

    public static final String ERROR_CODE_INPUT = "input";

    private static volatile WbCloudFaceVerifySdk instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InputData inputData;
    private String dialogTitle;
    private String dialogText;
    private boolean enableLog;
    private WbCloudFaceVerifyResultListener resultListener;

    private WbCloudFaceVerifySdk() {
    }

    public static WbCloudFaceVerifySdk getInstance() {
        if (instance == null) {
            synchronized (WbCloudFaceVerifySdk.class) {
                if (instance == null) {
                    instance = new WbCloudFaceVerifySdk();
                }
            }
        }
        return instance;
    }

    public void initAdvSdk(Context context, Bundle data, final WbCloudFaceVerifyLoginListener listener) {
        Serializable input = data.getSerializable("inputData");
        inputData = input instanceof InputData ? (InputData) input : null;
        dialogTitle = data.getString("dialogTitle");
        dialogText = data.getString("dialogText");
        enableLog = data.getBoolean("isEnableLog");

        // Tencent's SDK logs in to its service with these values and can fail on a bad sign or
        // token; this stub checks only that every field is non-empty and that a mode is set, so
        // any such values succeed.
        final String missing = inputData == null ? "inputData" : inputData.firstEmptyField();
        log("initAdvSdk missing=" + missing);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (missing == null) {
                    listener.onLoginSuccess();
                } else {
                    listener.onLoginFailed(new WbFaceError("stand-in", ERROR_CODE_INPUT,
                            "缺少参数", "empty: " + missing));
                }
            }
        });
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, FaceVerifyActivity.class);
        intent.putExtra(FaceVerifyActivity.EXTRA_TITLE, dialogTitle);
        intent.putExtra(FaceVerifyActivity.EXTRA_TEXT, dialogText);
        intent.putExtra(FaceVerifyActivity.EXTRA_ORDER_NO, inputData != null ? inputData.orderNo : null);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        log("startWbFaceVerifySdk");
        context.startActivity(intent);
    }

    /**
     * Called by the face screen when it closes. The listener is dropped after it has heard the
     * result, so a second call does nothing.
     */
    public void deliverResult(WbFaceVerifyResult result) {
        WbCloudFaceVerifyResultListener listener = resultListener;
        resultListener = null;
        if (listener != null) {
            listener.onFinish(result);
        }
    }

    public void release() {
        log("release");
        inputData = null;
        dialogTitle = null;
        dialogText = null;
        resultListener = null;
    }

    private void log(String msg) {
        if (enableLog) {
            Log.d(TAG, msg);
        }
    }

    public static class InputData implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String orderNo;
        public final String keyLicence;
        public final String userId;
        public final String version;
        public final String faceId;
        public final String nonce;
        public final String token;
        public final FaceVerifyStatus.Mode mode;
        public final String sign;

        public InputData(String orderNo, String keyLicence, String userId, String version, String faceId,
                         String nonce, String token, FaceVerifyStatus.Mode mode, String sign) {
            this.orderNo = orderNo;
            this.keyLicence = keyLicence;
            this.userId = userId;
            this.version = version;
            this.faceId = faceId;
            this.nonce = nonce;
            this.token = token;
            this.mode = mode;
            this.sign = sign;
        }

        // The name of the first field left empty, or null when all are given.
        String firstEmptyField() {
            String[] names = {"orderNo", "keyLicence", "userId", "version", "faceId", "nonce", "token", "sign"};
            String[] values = {orderNo, keyLicence, userId, version, faceId, nonce, token, sign};
            for (int i = 0; i < names.length; i++) {
                if (TextUtils.isEmpty(values[i])) {
                    return names[i];
                }
            }
            return mode == null ? "mode" : null;
        }
    }
}
