/*
 * Network callback that, after the base success handling, applies a returned FloatConfig to the
 * float window manager.
 */
package com.evdavan.sdk;

import android.content.Context;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.FloatConfig;
import com.evdavan.sdk.network.NetworkTaskManager;
import com.evdavan.sdk.floatwindow.config.FloatWindowManager;

class RegisterContextListener extends NetworkTaskManager.TaskCallback {
    Context context;

    @Override
    public void onSuccess(ApiResponse result) {
        super.onSuccess(result);
        // The raw result's data is cast to FloatConfig; null data leaves the float window
        // unchanged.
        FloatConfig config = (FloatConfig) result.getData();
        if (config != null) {
            FloatWindowManager.getInstance().applyConfig(context, config);
        }
    }
}
