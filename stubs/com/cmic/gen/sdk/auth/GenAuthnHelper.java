package com.cmic.gen.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenLoginClickListener;
import com.cmic.gen.sdk.view.GenLoginPageInListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Stand-in for the China Mobile one-click auth helper: answers on the main thread. getPhoneInfo
 * answers the listener with the request code it is given (the caller uses 1000): {resultCode
 * "103000", desc "true", phoneInfo the masked line number or ""}. loginAuth opens AuthPageActivity,
 * whose login button answers with loginAuth's request code (the caller uses 1001): {resultCode
 * "103000", token, authType, authTypeDes, desc}, and whose back answers {resultCode "200020"}. The
 * token is "cmcc-" + appId + "-" + the SIM's line number + "-" + a random UUID, a new one per tap;
 * the account server stand-in takes it only for the player whose phone is that number.
 */
public class GenAuthnHelper {

    private static final String TAG = "GenAuthnHelper";

    private static volatile GenAuthnHelper instance;
    private static boolean debugMode;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long overTime;
    GenLoginPageInListener pageInListener;
    GenAuthThemeConfig authThemeConfig;
    private String authAppId;
    private GenTokenListener authListener;
    private int authRequestCode;
    private WeakReference<Activity> authPage = new WeakReference<Activity>(null);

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

    /**
     * This stub only stores overTime and writes it to the debug log in loginAuth, so no request
     * here ever times out, unlike the carrier SDK, where this value is the timeout for its token
     * requests.
     */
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
        JSONObject json = result("103000", "true");
        try {
            json.put("phoneInfo", maskedLineNumber());
        } catch (JSONException e) {
            Log.e(TAG, "getPhoneInfo", e);
        }
        answer(listener, requestCode, json);
    }

    public void loginAuth(String appId, String appKey, GenTokenListener listener, int requestCode) {
        log("loginAuth appId=" + appId + " requestCode=" + requestCode + " overTime=" + overTime);
        authAppId = appId;
        authListener = listener;
        authRequestCode = requestCode;
        context.startActivity(new Intent(context, AuthPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void onPageIn(Activity page) {
        authPage = new WeakReference<Activity>(page);
        if (pageInListener != null) {
            pageInListener.onLoginPageInComplete("200087", result("200087", "page in"));
        }
    }

    /** The page's login button: the token for this device's line number. */
    void onLoginClick(Activity page) {
        JSONObject json = result("103000", "success");
        try {
            String number = lineNumber();
            json.put("token", "cmcc-" + authAppId + "-" + (number == null ? "" : number) + "-" + UUID.randomUUID());
            json.put("authType", "1");
            json.put("authTypeDes", "stand-in one-click");
        } catch (JSONException e) {
            Log.e(TAG, "loginAuth", e);
        }
        GenLoginClickListener clickListener = authThemeConfig == null ? null : authThemeConfig.loginClickListener;
        if (clickListener != null) {
            clickListener.onLoginClickStart(page, json);
        }
        answer(authListener, authRequestCode, json);
        if (clickListener != null) {
            clickListener.onLoginClickComplete(page, json);
        }
    }

    /** Back on the page cancels the auth and closes the page. */
    void onBack(Activity page) {
        if (authThemeConfig != null && authThemeConfig.backPressedListener != null) {
            authThemeConfig.backPressedListener.onBackPressed();
        }
        answer(authListener, authRequestCode, result("200020", "cancelled"));
        page.finish();
    }

    public void quitAuthActivity() {
        log("quitAuthActivity");
        Activity page = authPage.get();
        if (page != null && !page.isFinishing()) {
            page.finish();
        }
    }

    private static JSONObject result(String resultCode, String desc) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", resultCode);
            json.put("desc", desc);
        } catch (JSONException e) {
            Log.e(TAG, "result", e);
        }
        return json;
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

    // Reading the number needs a phone permission; without it there is none.
    private String lineNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getLine1Number();
            }
        } catch (SecurityException e) {
            log("no permission to read the line number");
        }
        return null;
    }

    String maskedLineNumber() {
        String number = lineNumber();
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
