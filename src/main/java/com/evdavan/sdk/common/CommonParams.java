/*
 * Builds analytics parameter maps in layers: buildParams puts the app id and source, the Context
 * form adds device type and account, and the event and token forms add one entry on top. The app
 * id is static state set by setAppId; until then every map carries appId "0".
 */
package com.evdavan.sdk.common;

import android.content.Context;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.DeviceInfo;

import java.util.HashMap;

/**
 * The parameter maps sent with analytics events: the app, and where one is known the account.
 * Each call returns a new map, since callers add their own entries.
 */
public class CommonParams {

    /** Where the SDK's events come from. */
    public static String source = "android_sdk";

    private static int appId;

    /** Kept by initAppInfo; every later request names the app. */
    public static void setAppId(int id) {
        appId = id;
    }

    public static int getAppId() {
        return appId;
    }

    public static HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", String.valueOf(appId));
        params.put("source", source);
        return params;
    }

    /** The app, the device info the server gave at init and the current account if any. */
    public static HashMap<String, String> buildParams(Context context) {
        HashMap<String, String> params = buildParams();
        // Both lookups go through CorePlatform with the caller's context; a missing device info or
        // account just leaves its keys out.
        DeviceInfo deviceInfo = CorePlatform.getInstance().getDeviceInfo(context);
        if (deviceInfo != null) {
            params.put("deviceType", String.valueOf(deviceInfo.getType()));
        }
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account != null) {
            // buildAccountParams starts from buildParams again, so putAll rewrites appId and
            // source with the same values and adds userId and platform.
            params.putAll(buildAccountParams(account));
        }
        return params;
    }

    public static HashMap<String, String> buildAccountParams(Account account) {
        HashMap<String, String> params = buildParams();
        // A null account yields only the app entries, so callers need not check for it.
        if (account != null) {
            params.put("userId", String.valueOf(account.getUserId()));
            params.put("platform", String.valueOf(account.getPlatform()));
        }
        return params;
    }

    /** An auth step's event: the step's request code with the current account. */
    public static HashMap<String, String> buildEventParams(Context context, int requestCode) {
        HashMap<String, String> params = buildParams(context);
        params.put("requestCode", String.valueOf(requestCode));
        return params;
    }

    public static HashMap<String, String> buildTokenParams(Context context, String token) {
        HashMap<String, String> params = buildParams(context);
        // A null token is stored as a null value, which HashMap allows.
        params.put("authToken", token);
        return params;
    }
}
