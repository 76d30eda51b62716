package com.cmic.gen.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenLoginPageInListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the China Mobile one-click auth helper: answers on the main thread, draws no page.
 * getPhoneInfo answers the listener with the request code it is given (the caller uses 1000):
 * {resultCode "103000", desc "true", phoneInfo the masked line number or ""}. loginAuth answers
 * with its request code (the caller uses 1001): {resultCode "103000", token, authType "1",
 * authTypeDes, desc}. The token is "cmcc-" + appId + "-" + a random UUID, a new one per call; the
 * account server stand-in accepts tokens that start with "cmcc-".
 */
public class GenAuthnHelper {

    private static final String TAG = "GenAuthnHelper";

    private static volatile GenAuthnHelper instance;
    private static boolean debugMode;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long overTime;
    private GenLoginPageInListener pageInListener;
    private GenAuthThemeConfig authThemeConfig;

    private GenAuthnHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GenAuthnHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GenAuthnHelper.class) {
                if (instance == null) {
                    instance = new GenAuthnHelper(context);
                }
            }
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setOverTime(long overTime) {
        this.overTime = overTime;
    }

    public void setPageInListener(GenLoginPageInListener listener) {
        this.pageInListener = listener;
    }

    public void setAuthThemeConfig(GenAuthThemeConfig config) {
        this.authThemeConfig = config;
    }

    /**
     * "networktype" is "1" when the SIM is ready (the carrier can be asked), else "0".
     */
    public JSONObject getNetworkType(Context context) {
        JSONObject json = new JSONObject();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean simReady = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        try {
            json.put("networktype", simReady ? "1" : "0");
        } catch (JSONException e) {
            Log.e(TAG, "getNetworkType", e);
        }
        return json;
    }

    public void getPhoneInfo(String appId, String appKey, GenTokenListener listener, int requestCode) {
        log("getPhoneInfo appId=" + appId + " requestCode=" + requestCode);
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", "103000");
            json.put("desc", "true");
            json.put("phoneInfo", maskedLineNumber());
        } catch (JSONException e) {
            Log.e(TAG, "getPhoneInfo", e);
        }
        answer(listener, requestCode, json);
    }

    public void loginAuth(String appId, String appKey, GenTokenListener listener, int requestCode) {
        log("loginAuth appId=" + appId + " requestCode=" + requestCode + " overTime=" + overTime);
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", "103000");
            json.put("token", "cmcc-" + appId + "-" + UUID.randomUUID().toString());
            json.put("authType", "1");
            json.put("authTypeDes", "网关鉴权");
            json.put("desc", "success");
        } catch (JSONException e) {
            Log.e(TAG, "loginAuth", e);
        }
        answer(listener, requestCode, json);
    }

    // No page is drawn, so there is nothing to close.
    public void quitAuthActivity() {
        log("quitAuthActivity");
    }

    private void answer(final GenTokenListener listener, final int requestCode, final JSONObject json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetTokenComplete(requestCode, json);
                }
            }
        });
    }

    // Reading the number needs a phone permission; without it the answer carries "".
    private String maskedLineNumber() {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = tm.getLine1Number();
            }
        } catch (SecurityException e) {
            log("no permission to read the line number");
        }
        if (number == null || number.length() < 7) {
            return "";
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
