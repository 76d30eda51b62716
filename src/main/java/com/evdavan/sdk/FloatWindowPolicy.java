/*
 * A singleton that starts one background network request for the float-window config and reads the
 * current config back from FloatWindowManager.
 */
package com.evdavan.sdk;

import android.content.Context;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.FloatConfig;
import com.evdavan.sdk.floatwindow.config.FloatWindowManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.network.NetworkTask;
import com.evdavan.sdk.network.NetworkTaskManager;

/** Fetches the server's float-window config at init; here because RegisterContextListener is package-private. */
public class FloatWindowPolicy {

    private static final FloatWindowPolicy INSTANCE = new FloatWindowPolicy();

    private FloatWindowPolicy() {
    }

    public static FloatWindowPolicy getInstance() {
        return INSTANCE;
    }

    public void loadConfig(Context context) {
        // The application context is used inside the request and the listener so that neither
        // holds on to the calling activity. execute still receives the caller's own context.
        final Context appContext = context.getApplicationContext();
        RegisterContextListener listener = new RegisterContextListener();
        listener.context = appContext;
        NetworkTask task = new NetworkTask.Builder().setRequest(new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse<FloatConfig> onExecuteEvdavanNetworkInterface() {
                return new AuthApi(appContext).getFloatConfig();
            }
        }).setCallback(listener).build();
        NetworkTaskManager.getInstance().execute(context, task);
    }

    /** Whether a logout leaves the float view on; not until the server's config says so. */
    public boolean isKeptAfterLogout() {
        FloatConfig config = FloatWindowManager.getInstance().getConfig();
        return config != null && config.isKeepAfterLogout();
    }
}
