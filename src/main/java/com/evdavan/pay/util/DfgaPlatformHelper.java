/*
 * Wraps the DfgaPlatform singleton in one eagerly created helper instance, so the rest of the SDK
 * sets the Application, configures app and channel ids, and then reports events and network
 * results through it. initAppInfo builds a DfgaConfig with a fixed task id, task version and
 * mainland access type, and turns the platform's UUID callback into a plain completion notice. The
 * upload methods pass their arguments straight to DfgaPlatform; uploadEvent and uploadDefaultEvent
 * pin the task id.
 */
package com.evdavan.pay.util;

import android.app.Application;
import android.content.Context;

import com.evdavan.sdk.util.Logger;
import com.wpsdk.dfga.sdk.AccessType;
import com.wpsdk.dfga.sdk.DfgaConfig;
import com.wpsdk.dfga.sdk.DfgaPlatform;
import com.wpsdk.dfga.sdk.IDfgaCommonCallback;

import java.util.HashMap;
import java.util.Map;

public class DfgaPlatformHelper {
    private static final DfgaPlatformHelper instance = new DfgaPlatformHelper();

    private DfgaPlatformHelper() {
    }

    public static DfgaPlatformHelper getInstance() {
        return instance;
    }


    public void initApplication(Application application) {
        DfgaPlatform.getInstance().setApplication(application);
    }

    public void initAppInfo(Context context, int appId, int channelId, final UuidCallback callback) {
        Logger.debug("EvdavanDfgaPlatform", "initAppInfo context = " + context + " appId = " + appId + " channelId = " + channelId);
        // Task id 1 must match the id that uploadEvent and uploadDefaultEvent pass to
        // uploadTaskEvent.
        DfgaConfig dfgaConfig = new DfgaConfig.Builder().setTaskId(1)//保证是1
                .setAppId(appId)
                .setChannelId(channelId)
                .setTaskVersion("4.129.0")
                .setAccessType(AccessType.MAIN_LAND).setOnGetUUID(new IDfgaCommonCallback() {
                @Override
                public void onCallback(Object callbackResult) {
                    // The callback result is cast to String, so a non-String result throws
                    // ClassCastException here.
                    handleUuid((String) callbackResult);
                }

                // The uuid value is dropped: a caller only learns that the callback fired, and a
                // null callback turns it into a no-op.
                public void handleUuid(String uuid) {
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            }).setDebugMode(Logger.isDebugEnabled()).build();
        DfgaPlatform.getInstance().initAppInfo(context, dfgaConfig);
    }

    /**
     * Always reports under task 1, the task configured in initAppInfo.
     */
    public void uploadEvent(Context context, String eventId, HashMap map) {
        uploadTaskEvent(context, 1, eventId, map);
    }

    public void uploadDefaultEvent(Context context, String eventKey, HashMap hint) {
        uploadTaskEvent(context, 1, eventKey, hint);
    }

    public void uploadTaskEvent(Context context, int taskId, String eventKey, HashMap hint) {
        // hint.toString() runs before the upload, so a null hint throws NullPointerException and
        // nothing is sent.
        Logger.debug("EvdavanDfgaPlatform", "uploadEvent context = " + context + " taskId = " + taskId + " eventKey = " + eventKey + " hint = " + hint.toString());
        DfgaPlatform.getInstance().uploadEvent(context, taskId, eventKey, hint);
    }

    public void uploadNetCorrect(Context context, int taskId, String callURL, String relatedEventKey, int backCode, Map<String, String> hint) {
        DfgaPlatform.getInstance().uploadNetCorrect(context, taskId, callURL, relatedEventKey, backCode, hint);
    }

    public void uploadNetError(Context context, int taskId, String eventKey, String token, String callURL, String errorCode, String reason, Map<String, String> hint) {
        DfgaPlatform.getInstance().uploadNetError(context, taskId, eventKey, token, callURL, errorCode, reason, hint);
    }

    /**
     * Carries no UUID, only the fact that the platform reported one.
     */
    public interface UuidCallback {
        void onFinished();

    }
}
