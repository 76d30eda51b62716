/*
 * Callers give it an AuthCallback and an Activity to show the step in.
 */
package com.evdavan.sdk.ui.auth;

import android.app.Activity;

/** One mobile auth step shown to the player (one-click, SMS code). */
public interface AuthDialog {

    void setCallback(AuthCallback callback);

    void authorize(Activity activity);
}
