/*
 * Implements the system calls by passing them on. Float settings go to FloatWindowManager,
 * lifecycle hooks and hiding go to FloatWindowSwitch by mark, the screen flag goes to
 * EvdavanConfig and the debug flag to Logger. The device id and charge-info flag go to
 * preferences. Setters that change how the float view looks or where it sits call refresh right
 * away, so the view on screen follows.
 */
package com.evdavan.sdk.game;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.EvdavanConfig;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.floatwindow.FloatWindowSwitch;
import com.evdavan.sdk.floatwindow.config.FloatWindowManager;
import com.evdavan.sdk.manager.PreferenceManager;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.StringUtil;

import java.util.UUID;

/** Float view settings, the game's activity lifecycle (by mark) and device settings; declares GameSystemApi for the proxy. */
public class GameSystemImpl implements GameSystemApi {

    private static final String KEY_DEVICE_ID = "evdavan_device_id";
    private static final String KEY_HIDE_PERSON_CHARGE_INFO = "evdavan_hide_person_charge_info";

    @Override
    public void setDirection(AbstractFloatView.Direction mDirection) {
        FloatWindowManager.getInstance().setDirection(mDirection);
        // Without refresh, a showing view would keep its old place until something else refreshes
        // it.
        FloatWindowSwitch.getInstance().refresh();
    }

    @Override
    public void setDirectionY(float mDirectionY) {
        FloatWindowManager.getInstance().setDirectionY(mDirectionY);
        FloatWindowSwitch.getInstance().refresh();
    }

    @Override
    public void setCanAdsorbMove(boolean canAdsorbMove) {
        FloatWindowManager.getInstance().setCanAdsorbMove(canAdsorbMove);
        FloatWindowSwitch.getInstance().refresh();
    }

    @Override
    public boolean getCanAdsorbMove() {
        return FloatWindowManager.getInstance().getCanAdsorbMove();
    }

    @Override
    public void setUseSmallFloatView(boolean isUseSmallFloatView) {
        FloatWindowManager.getInstance().setUseSmallFloatView(isUseSmallFloatView);
        FloatWindowSwitch.getInstance().refresh();
    }

    @Override
    public void setFloatViewMenuHorizontal(Context context, boolean floatViewMenuHorizontal) {
        // No refresh: the orientation is read when the menu next opens, so an open menu keeps its
        // layout until then.
        FloatWindowManager.getInstance().setMenuHorizontal(floatViewMenuHorizontal);
    }

    @Override
    public void setHideFloatView(Activity currentActivity, String currentActivityMark, boolean isHideFloatView) {
        // Hiding removes the view at once; showing makes the page current if none is and
        // refreshes.
        FloatWindowSwitch.getInstance().setHidden(currentActivity, currentActivityMark, isHideFloatView);
    }

    @Override
    public void setFullScreen(Context context, boolean isFullScreen) {
        EvdavanConfig.getInstance().setFullScreenPref(context, isFullScreen);
    }

    @Override
    public boolean isFullScreen(Context context) {
        return EvdavanConfig.getInstance().isFullScreenPref(context);
    }

    @Override
    public void setDebugMode(Context context, boolean useDebugLog) {
        Logger.setDebugEnabled(useDebugLog);
    }

    @Override
    public void onCreate(String currentActivityMark) {
        // Only registers the mark; no view appears until resume.
        FloatWindowSwitch.getInstance().register(currentActivityMark);
    }

    @Override
    public void onResume(Activity currentActivity, String currentActivityMark) {
        // Makes this activity current, taking the view off the previous one, and shows it if
        // allowed.
        FloatWindowSwitch.getInstance().resume(currentActivity, currentActivityMark);
    }

    @Override
    public void onRestart(Activity currentActivity, String currentActivityMark) {
        FloatWindowSwitch.getInstance().restart(currentActivity, currentActivityMark);
    }

    @Override
    public void onPause(Activity currentActivity, String currentActivityMark) {
        // Takes the view off and clears current if this page held it.
        FloatWindowSwitch.getInstance().pause(currentActivity, currentActivityMark);
    }

    @Override
    public void onAttachedToWindow(Activity currentActivity, String currentActivityMark) {
        FloatWindowSwitch.getInstance().attachedToWindow(currentActivity, currentActivityMark);
    }

    @Override
    public void onDestroy(String currentActivityMark) {
        // Drops the mark entirely; a later onCreate with the same mark starts over.
        FloatWindowSwitch.getInstance().forget(currentActivityMark);
    }

    /** One id per install, made on first request and kept in preferences. */
    @Override
    public synchronized String getDeviceId(Context context) {
        // Synchronized, so two first calls on this instance cannot each store a different id; a
        // missing value, the null default, leads to a new one.
        String deviceId = PreferenceManager.getInstance().getString(context, KEY_DEVICE_ID, null);
        if (StringUtil.isEmpty(deviceId)) {
            // A random UUID, so the id says nothing about the device and lasts only as long as the
            // stored value.
            deviceId = UUID.randomUUID().toString();
            PreferenceManager.getInstance().putString(context, KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    @Override
    public void hidePersonChargeInfo(Context context, boolean isHide) {
        PreferenceManager.getInstance().putBoolean(context, KEY_HIDE_PERSON_CHARGE_INFO, isHide);
    }

    @Override
    public boolean isHidePersonChargeInfo(Context context) {
        // False until hidePersonChargeInfo has stored a value.
        return PreferenceManager.getInstance().getBoolean(context, KEY_HIDE_PERSON_CHARGE_INFO, false);
    }

    @Override
    public void setFloatViewSupportCutout(Context mContext, boolean floatViewSupportCutout) {
        FloatWindowManager.getInstance().setSupportCutout(floatViewSupportCutout);
        // Refreshes so the view is placed again with the new cutout setting.
        FloatWindowSwitch.getInstance().refresh();
    }
}
