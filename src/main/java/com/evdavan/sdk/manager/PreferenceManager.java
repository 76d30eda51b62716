/*
 * Reads and writes one private SharedPreferences file under fixed keys, always through the
 * application context, so any Context reaches the same file. Typed put and get helpers carry every
 * setting, and the named methods add a key and a default. saveClientConfig writes server-given
 * keys into the same file, so all keys share one name space. Writes use apply, so a new value
 * reads back at once while the disk write finishes later.
 */
package com.evdavan.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavan.sdk.EvdavanConfig;
import com.evdavan.sdk.bean.DeviceInfo;
import com.evdavan.sdk.network.JsonParser;

import java.util.Map;

/** The SDK's settings kept on the device, one preferences file for every area. */
public class PreferenceManager {

    private static final String FILE = "evdavan_sdk_preferences";
    private static final String KEY_ACTIVATED = "evdavan_preference_activated";
    private static final String KEY_DEVICE_INFO = "evdavan_preference_device_info";
    private static final String KEY_AD_INFO = "evdavan_preference_ad_info";
    private static final String KEY_TERMS_AGREED = "evdavan_preference_terms_agreed";
    private static final String KEY_QR_CODE_ACCOUNT_PLATFORM = "evdavan_preference_wm_passport_count";
    private static final String KEY_WM_PASSPORT_SUPPORTED = "evdavan_preference_wm_passport_supported";

    private static final PreferenceManager INSTANCE = new PreferenceManager();

    /**
     * Built once with this manager; as an inner class it reaches the same file through the outer
     * helpers.
     */
    private final WmPassportSettings wmPassportSettings = new WmPassportSettings();

    private PreferenceManager() {
    }

    public static PreferenceManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        // apply writes in the background and reports no failure to the caller.
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public boolean isActivated(Context context) {
        return getBoolean(context, KEY_ACTIVATED, false);
    }

    public void setActivated(Context context, boolean activated) {
        putBoolean(context, KEY_ACTIVATED, activated);
    }

    public void saveDeviceInfo(Context context, DeviceInfo deviceInfo) {
        // Stored as one JSON string and parsed back by getDeviceInfo, which passes null to the
        // parser when nothing was saved.
        putString(context, KEY_DEVICE_INFO, JsonParser.toJson(deviceInfo));
    }

    public DeviceInfo getDeviceInfo(Context context) {
        return JsonParser.fromJson(getString(context, KEY_DEVICE_INFO, null), DeviceInfo.class);
    }

    public String getAdInfoJson(Context context) {
        return getString(context, KEY_AD_INFO, null);
    }

    public void saveAdInfoJson(Context context, String json) {
        putString(context, KEY_AD_INFO, json);
    }

    /** Each client-config setting under its own name. */
    public void saveClientConfig(Context context, Map<String, String> clientConfig) {
        // A null map changes nothing; otherwise all entries go into one edit and are applied
        // together.
        if (clientConfig == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : clientConfig.entrySet()) {
            // Keys are used as given, so the server's payChannel and payExtra are what
            // getPayChannel and getPayExtra read. A null value removes its key, because Android
            // treats putString with null as remove.
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public String getPayChannel(Context context) {
        // Returns an empty string, not null, when the config never carried payChannel.
        return getString(context, "payChannel", "");
    }

    public String getPayExtra(Context context) {
        return getString(context, "payExtra", "");
    }

    /** Once agreed, the init answer's terms are not shown again. */
    public boolean isTermsAgreed(Context context) {
        return getBoolean(context, KEY_TERMS_AGREED, false);
    }

    public void setTermsAgreed(Context context, boolean agreed) {
        putBoolean(context, KEY_TERMS_AGREED, agreed);
    }

    /** The device platform of a QR-code login's account (1 Android, 3 iOS), else 0. */
    public int getQrCodeAccountPlatform(Context context) {
        // Stays 0 until a login stores a platform; onAccountLogin writes it on every accepted
        // login.
        return getInt(context, KEY_QR_CODE_ACCOUNT_PLATFORM, 0);
    }

    public void setQrCodeAccountPlatform(Context context, int platform) {
        putInt(context, KEY_QR_CODE_ACCOUNT_PLATFORM, platform);
    }

    public WmPassportSettings getWmPassportSettings() {
        return wmPassportSettings;
    }

    /** The WM passport's switches: the server's (available) and the login page's (supported). */
    public class WmPassportSettings {

        public boolean isAvailable(Context context) {
            // Not stored here: the answer comes from EvdavanConfig on each call.
            return EvdavanConfig.getInstance().isWmPassportSwitchOn(context);
        }

        public boolean isSupported(Context context) {
            // Stays false until setSupported stores true.
            return getBoolean(context, KEY_WM_PASSPORT_SUPPORTED, false);
        }

        public void setSupported(Context context, boolean supported) {
            putBoolean(context, KEY_WM_PASSPORT_SUPPORTED, supported);
        }
    }
}
