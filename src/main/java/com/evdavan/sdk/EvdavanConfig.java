/*
 * Holds SDK-wide configuration in a lazily created singleton: the full-screen flag, the SdkConfig
 * and AuthConfig, and a few cached derived values. applySdkConfig keeps the config in memory and
 * writes parts of it to preferences. The ad info, OAuth client id and passport switch getters fall
 * back to those preferences when no SdkConfig is loaded in this process. Whether to show fast
 * login is decided once by a carrier-based random draw and then remembered.
 */
package com.evdavan.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.pay.util.DeviceUtil;
import com.evdavan.sdk.bean.AdInfo;
import com.evdavan.sdk.bean.AuthConfig;
import com.evdavan.sdk.bean.SdkConfig;
import com.evdavan.sdk.manager.PreferenceManager;
import com.evdavan.sdk.network.JsonParser;
import com.evdavan.sdk.util.Logger;

public class EvdavanConfig {

    private boolean fullScreen;
    private boolean fastLoginAllowed;
    private int cachedCarrier = -1;
    private int wmOauthClientId = -1;
    private boolean firstCheck = true;
    private SdkConfig sdkConfig;
    private AuthConfig loginConfig;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that thread-safe.
     */
    private static class ConfigHolder {
        private static final EvdavanConfig instance = new EvdavanConfig();
    }

    private EvdavanConfig() {
    }

    public static EvdavanConfig getInstance() {
        return ConfigHolder.instance;
    }


    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public String getAdPrimary(Context context) {
        AdInfo adInfo = getAdInfo(context);
        return adInfo == null ? null : adInfo.getPrimary();
    }

    public String getAdSecondary(Context context) {
        AdInfo adInfo = getAdInfo(context);
        return adInfo == null ? null : adInfo.getSecondary();
    }

    public AdInfo getAdInfo(Context context) {
        // Prefers the in-memory config's ad info and parses the JSON saved by applySdkConfig only
        // when that is absent. Returns null if neither exists.
        AdInfo adInfo = null;
        if (sdkConfig != null && sdkConfig.getAdInfo() != null) {
            adInfo = sdkConfig.getAdInfo();
        } else {
            String adInfoJson = PreferenceManager.getInstance().getAdInfoJson(context);
            if (adInfoJson != null) {
                adInfo = JsonParser.fromJson(adInfoJson, AdInfo.class);
            }
        }
        return adInfo;
    }

    public void setFullScreenPref(Context context, boolean fullScreen) {
        PreferenceManager.getInstance().putBoolean(context, "isFullScreen", fullScreen);
    }

    public boolean isFullScreenPref(Context context) {
        // Defaults to true when the preference was never written.
        return PreferenceManager.getInstance().getBoolean(context, "isFullScreen", true);
    }

    public int getWmOauthClientId(Context context) {
        // -1 means not loaded; if the stored value is missing or -1, preferences are read again on
        // each call.
        if (wmOauthClientId == -1) {
            wmOauthClientId = PreferenceManager.getInstance().getInt(context, "evdavan_preference_wm_oauth2_client_id", -1);
        }
        return wmOauthClientId;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public void applySdkConfig(Context context, SdkConfig sdkConfig) {
        // sdkConfig must not be null, since its getters are called directly. The saved ad JSON is
        // overwritten only when the new config has ad info, so an older copy survives otherwise.
        this.sdkConfig = sdkConfig;
        PreferenceManager.getInstance().putBoolean(context, "evdavan_preference_request_phone_state", sdkConfig.getRequestPhoneState());
        PreferenceManager.getInstance().putInt(context, "evdavan_preference_wm_oauth2_client_id", sdkConfig.getWmOauthClientId());
        wmOauthClientId = sdkConfig.getWmOauthClientId();
        PreferenceManager.getInstance().saveClientConfig(context, sdkConfig.getClientConfig());
        if (sdkConfig.getAdInfo() != null) {
            PreferenceManager.getInstance().saveAdInfoJson(context, JsonParser.toJson(sdkConfig.getAdInfo()));
        }
        PreferenceManager.getInstance().putInt(context, "evdavan_activity_wm_passport_switch", sdkConfig.getWmPassportSwitch());
    }

    /**
     * 首次调用时按运营商概率计算一次，之后返回缓存的结果
     *
     * @param context
     */
    public boolean shouldShowFastLogin(Context context) {
        // firstCheck is cleared before computing, so a false result is cached too and the draw
        // never reruns for this instance.
        if (firstCheck) {
            firstCheck = false;
            fastLoginAllowed = checkFastLoginProbability(context);
        }
        return fastLoginAllowed;
    }

    public boolean checkFastLoginProbability(Context context) {
        // Needs login type 15 and a non-empty "-" separated list of percentages, one per carrier.
        // For "30-50-20" on carrier 2, index 1 gives 50, so draws 0..49 pass. Carrier 0 uses the
        // first entry, and a negative carrier never shows fast login.
        boolean shouldShowFastLogin = false;
        if (sdkConfig == null) {
            Logger.warn("EvdavanConfig", "checkShowFastLogin: checkShowFastLogin is null");
        } else if (sdkConfig.getLoginTypes() != null && sdkConfig.getLoginTypes().contains(15)) {
            if (sdkConfig.getAdInfo() != null) {
                String probabilityStr = sdkConfig.getAdInfo().getProbability();
                if (!TextUtils.isEmpty(probabilityStr)) {
                    String[] probabilityArray = probabilityStr.split("-");
                    int carrierInt = DeviceUtil.getCarrierType(context);
                    int probability = 0;
                    Logger.info("EvdavanConfig", "checkShowFastLogin: carrierInt is " + carrierInt);
                    if (carrierInt > 0) {
                        probability = Integer.parseInt(probabilityArray[carrierInt - 1]);
                        // randomNum falls in 0..99. A probability of 30 passes for the 30 values
                        // 0..29.
                        int randomNum = (int) (Math.random() * 100);
                        Logger.info("EvdavanConfig", "checkShowFastLogin: randomNum = " + randomNum);
                        if (randomNum < probability) {
                            shouldShowFastLogin = true;
                        }
                    } else if (carrierInt == 0) {
                        probability = Integer.parseInt(probabilityArray[0]);
                        int randomNum = (int) (Math.random() * 100);
                        Logger.info("EvdavanConfig", "checkShowFastLogin: randomNum = " + randomNum);
                        if (randomNum < probability) {
                            shouldShowFastLogin = true;
                        }
                    }
                    Logger.info("EvdavanConfig", "checkShowFastLogin: carrier = " + carrierInt + " -- probability =" + probability);
                } else {
                    Logger.warn("EvdavanConfig", "checkShowFastLogin: probabilityStr is empty");
                }
            } else {
                Logger.warn("EvdavanConfig", "checkShowFastLogin: OneKeySmsLogin is null");
            }
        } else {
            Logger.warn("EvdavanConfig", "checkShowFastLogin: not contains config of onFastLogin");
        }
        return shouldShowFastLogin;
    }

    public void setLoginConfig(AuthConfig loginConfig) {
        this.loginConfig = loginConfig;
    }

    public AuthConfig getLoginConfig() {
        return this.loginConfig;
    }

    public boolean isWmPassportSwitchOn(Context context) {
        // The in-memory config wins; otherwise the switch saved by applySdkConfig is used, with a
        // default of 0, so the switch is off.
        boolean wmSwitch = false;
        if (sdkConfig != null) {
            wmSwitch = sdkConfig.getWmPassportSwitch() == 1;
        } else {
            wmSwitch = PreferenceManager.getInstance().getInt(context, "evdavan_activity_wm_passport_switch", 0) == 1;
        }
        return wmSwitch;
    }
}
