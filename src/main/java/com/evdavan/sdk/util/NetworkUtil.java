/*
 * Keeps one process-wide instance that tells whether a network is connected and owns a
 * high-performance Wi-Fi lock. The lock is held exactly while two flags are both set: the game's
 * request through setOpenWifiPowerLock, and the login state from onLogin and onLogout. Each setter
 * recomputes the lock while holding the instance's monitor, so these calls may come in any order.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/** The network state, and the Wi-Fi lock a game may ask for: held from a login to the next logout. */
public class NetworkUtil {

    private static volatile NetworkUtil instance;

    private final Context appContext;
    private boolean openWifiPowerLock;
    private boolean loggedIn;
    private WifiManager.WifiLock wifiLock;

    private NetworkUtil(Context context) {
        // Only the application context is kept, so the singleton does not keep an activity alive.
        appContext = context.getApplicationContext();
    }

    public static NetworkUtil getInstance(Context context) {
        // Double-checked creation on the volatile field. The context from the first call is the
        // one kept; later contexts are ignored.
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    instance = new NetworkUtil(context);
                }
            }
        }
        return instance;
    }

    public boolean isAvailable() {
        return isAvailable(false);
    }

    /** With showTip, no network is also told to the player. */
    public boolean isAvailable(boolean showTip) {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        if (!available && showTip) {
            ToastUtil.show(appContext, ResourceHelper.getString(appContext, "lib_network_unavailable"));
        }
        return available;
    }

    public synchronized void setOpenWifiPowerLock(boolean open) {
        openWifiPowerLock = open;
        updateWifiLock();
    }

    public synchronized void onLogin() {
        loggedIn = true;
        updateWifiLock();
    }

    public synchronized void onLogout() {
        loggedIn = false;
        updateWifiLock();
    }

    private void updateWifiLock() {
        boolean wanted = openWifiPowerLock && loggedIn;
        // A new lock is created only when none is held, so every acquire has exactly one release.
        // For example, calling onLogin twice acquires once, and the first onLogout releases it.
        if (wanted && wifiLock == null) {
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "evdavan_sdk");
            wifiLock.acquire();
        } else if (!wanted && wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }
}
