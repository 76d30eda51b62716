/*
 * Runs a single face verification through WbCloudFaceVerifySdk and reduces its outcome to the
 * three calls of FaceVerifyCallback. launchFaceVerify packs the FaceAuthInfo fields into the SDK's
 * InputData, initialises the SDK, and starts verification only after the SDK reports login
 * success. Results and login errors become onSuccess, onCancel or onFail with string codes, and
 * each stage uploads an analytics event. One params map is shared by every event of a launch, so a
 * "msg" put for a failure is carried by the event uploaded after it.
 */
package com.evdavan.sdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.evdavan.pay.util.DfgaPlatformHelper;
import com.evdavan.sdk.bean.FaceAuthInfo;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceHelper;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.util.HashMap;

/**
 * 腾讯云刷脸 SDK 的初始化与刷脸流程
 */
public class FaceVerifyManager {

    public static void launchFaceVerify(Context context, final FaceAuthInfo faceAuthInfo, final FaceVerifyCallback callback) {

        // Built once and reused for the begin, success, cancel and failure events of this launch.
        HashMap<String, String> params = CommonParams.buildParams(context);
        DfgaPlatformHelper.getInstance().uploadEvent(context, "initTencentFaceSDKBegin", params);

        Bundle inputData = new Bundle();
        // Besides the FaceAuthInfo fields, the InputData takes a fixed "1.0.0" string and GRADE
        // mode.
        WbCloudFaceVerifySdk.InputData clientInputData = new WbCloudFaceVerifySdk.InputData(faceAuthInfo.orderNo,
                faceAuthInfo.keyLicence,
                faceAuthInfo.userId,
                "1.0.0",
                faceAuthInfo.faceId,
                faceAuthInfo.nonce,
                faceAuthInfo.token, FaceVerifyStatus.Mode.GRADE, faceAuthInfo.sign);

        Logger.debug("WbCloudFaceVerify", "openCloudFaceService： orderNo=" + faceAuthInfo.orderNo);

        // All settings reach the SDK through this one Bundle. Whether the SDK logs follows
        // Logger's debug switch.
        inputData.putSerializable("inputData", clientInputData);
        inputData.putString("dialogTitle", ResourceHelper.getString(context, "lib_wbcloud_dialog_tips_title"));
        inputData.putString("dialogText", ResourceHelper.getString(context, "lib_wbcloud_dialog_tips_text"));
        inputData.putBoolean("isEnableLog", Logger.isDebugEnabled());
        Logger.debug("WbCloudFaceVerify", "WbCloudFaceVerifySdk initSdk");

        // Verification is started from onLoginSuccess, so it never begins before initialisation
        // has finished.
        WbCloudFaceVerifySdk.getInstance().initAdvSdk(context, inputData, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                DfgaPlatformHelper.getInstance().uploadEvent(context, "initTencentFaceSDKSuccess", params);

                Logger.info("WbCloudFaceVerify", "onLoginSuccess");
                // 开始刷脸验证
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(context, new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        // A null result becomes onFail("-1002", …).
                        if (result != null) {
                            if (result.isSuccess()) {
                                DfgaPlatformHelper.getInstance().uploadEvent(context, "callBackTencentFaceSDKSuccess", params);
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                                Logger.debug("WbCloudFaceVerify", "刷脸成功! liveRate=" + result.getLiveRate() +
                                        "; similarity=" + result.getSimilarity());

                            } else {
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    Logger.debug("WbCloudFaceVerify", "刷脸失败！domain=" + error.getDomain() +
                                            " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());

                                    // A comparison-server error only adds a log line with the live
                                    // rate and similarity; it is still reported as an ordinary
                                    // failure below.
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        Logger.debug("WbCloudFaceVerify", "对比失败，liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                    }
                                    // Error code "41000" is reported through onCancel with a
                                    // cancel event, not through onFail.
                                    if (error.getCode().equals("41000")) {
                                        if (callback != null) {
                                            callback.onCancel();
                                        }
                                        DfgaPlatformHelper.getInstance().uploadEvent(context, "callBackTencentFaceSDKCancel", params);
                                        Logger.debug("WbCloudFaceVerify", "用户取消刷脸！");
                                    } else {
                                        // Other errors pass the SDK's own code and description
                                        // through as strings; AuthManager parses the code into an
                                        // int.
                                        if (callback != null) {
                                            callback.onFail(error.getCode(), error.getDesc());
                                        }
                                        params.put("msg", error.getCode());
                                        DfgaPlatformHelper.getInstance().uploadEvent(context, "callBackTencentFaceSDKFail", params);
                                    }
                                } else {
                                    // A failed result that carries no error object becomes
                                    // onFail("-1001", …).
                                    if (callback != null) {
                                        callback.onFail("-1001", "刷脸失败，错误为空");
                                    }
                                    Logger.error("WbCloudFaceVerify", "sdk返回error为空！");
                                    params.put("msg", "-1001");
                                    DfgaPlatformHelper.getInstance().uploadEvent(context, "callBackTencentFaceSDKFail", params);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail("-1002", "刷脸失败，结果为空");
                            }
                            params.put("msg", "-1002");
                            DfgaPlatformHelper.getInstance().uploadEvent(context, "callBackTencentFaceSDKFail", params);
                            Logger.error("WbCloudFaceVerify", "sdk返回结果为空！");
                        }
                        // 释放资源
                        WbCloudFaceVerifySdk.getInstance().release();
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                Logger.info("WbCloudFaceVerify", "onLoginFailed!");

                if (error != null) {
                    Logger.debug("WbCloudFaceVerify", "登录失败！domain=" + error.getDomain() +
                            " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());

                    if (callback != null) {
                        callback.onFail(error.getCode(), error.getDesc());
                    }
                    params.put("msg", error.getCode());
                } else {
                    if (callback != null) {
                        callback.onFail("-1000", "刷脸失败，登录失败");
                    }
                    params.put("msg", "-1000");
                }
                DfgaPlatformHelper.getInstance().uploadEvent(context, "initTencentFaceSDKFail", params);
            }
        });
    }

    /**
     * Codes are strings because they come straight from the SDK's error codes or from the fixed
     * "-1000" to "-1002" values used above.
     */
    public interface FaceVerifyCallback {

        void onSuccess();

        void onFail(String code, String msg);

        void onCancel();
    }
}
