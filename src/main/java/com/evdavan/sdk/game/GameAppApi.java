/*
 * Declares the app-level calls that GameAppImpl implements; the listener types are
 * EvdavanPlatform's nested types, brought in by the wildcard import, and only getChannelId returns
 * a value.
 */
package com.evdavan.sdk.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import com.evdavan.sdk.EvdavanPlatform.*;

/** The app-level calls of EvdavanPlatform: init, channel, terms, theme, application. */
public interface GameAppApi {

    void initAppInfo(Activity currentActivity, int appId, String appKey, OnInitListener initListener);

    int getChannelId(Context context);

    void openUserTerms(Context context, OnUserTermsActionListener onUserTermsActionListener);

    void customUIThemeEnable(boolean enable);

    void setApplication(Application application);
}
