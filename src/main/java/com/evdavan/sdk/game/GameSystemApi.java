/*
 * Declares the system side of the platform calls: float view placement and visibility, activity
 * lifecycle hooks keyed by a mark string, screen and debug settings, the device id and the
 * charge-info flag; GameSystemImpl implements it.
 */
package com.evdavan.sdk.game;

import android.app.Activity;
import android.content.Context;
import com.evdavan.sdk.floatwindow.AbstractFloatView;

/** The system calls of EvdavanPlatform: the float view, the activity lifecycle and the device settings. */
public interface GameSystemApi {

    /**
     * Direction and height are shared by all activities.
     */
    void setDirection(AbstractFloatView.Direction mDirection);

    void setDirectionY(float mDirectionY);

    void setCanAdsorbMove(boolean canAdsorbMove);

    boolean getCanAdsorbMove();

    void setUseSmallFloatView(boolean isUseSmallFloatView);

    void setFloatViewMenuHorizontal(Context context, boolean floatViewMenuHorizontal);

    /**
     * Visibility is set per mark, not for the whole app.
     */
    void setHideFloatView(Activity currentActivity, String currentActivityMark, boolean isHideFloatView);

    void setFullScreen(Context context, boolean isFullScreen);

    boolean isFullScreen(Context context);

    void setDebugMode(Context context, boolean useDebugLog);

    /**
     * onCreate and onDestroy take only the mark; the other lifecycle hooks also take the activity
     * instance.
     */
    void onCreate(String currentActivityMark);

    void onResume(Activity currentActivity, String currentActivityMark);

    void onRestart(Activity currentActivity, String currentActivityMark);

    void onPause(Activity currentActivity, String currentActivityMark);

    void onAttachedToWindow(Activity currentActivity, String currentActivityMark);

    void onDestroy(String currentActivityMark);

    String getDeviceId(Context context);

    void hidePersonChargeInfo(Context context, boolean isHide);

    boolean isHidePersonChargeInfo(Context context);

    void setFloatViewSupportCutout(Context mContext, boolean floatViewSupportCutout);
}
