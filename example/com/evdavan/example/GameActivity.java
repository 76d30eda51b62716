/*
 * Plays the host game for the SDK. onCreate hands the application and a per-instance mark to the
 * EvdavanPlatform singleton, sets the login listener, then calls initAppInfo, whose success
 * callback starts loginForGame. Every lifecycle callback forwards the same mark, so all of them
 * name this one activity instance.
 */
package com.evdavan.example;

import android.app.Activity;
import android.os.Bundle;

import com.evdavan.sdk.EvdavanPlatform;

/**
 * The game's part: a game activity that initialises the SDK, listens for login and forwards its
 * lifecycle, as a host game does. What the game hears is printed.
 */
public class GameActivity extends Activity {

    public static final int APP_ID = 1001;
    public static final String APP_KEY = "example-app-key";

    /**
     * identityHashCode makes the mark differ between live instances, so a recreated activity
     * usually gets a new mark.
     */
    private final String mark = "GameActivity@" + System.identityHashCode(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EvdavanPlatform platform = EvdavanPlatform.getInstance();
        platform.setApplication(getApplication());
        platform.onCreate(mark);
        // Set before initAppInfo so a login that finishes right after init still has a listener to
        // reach.
        platform.setLoginListener(new EvdavanPlatform.OnLoginListener() {
            @Override
            public void finishLoginProgress(int loginWay) {
                System.out.println("game hears login result: " + loginWay);
            }
        });
        platform.initAppInfo(this, APP_ID, APP_KEY, new EvdavanPlatform.OnInitListener() {
            @Override
            public void initFinished(int initStatus) {
                System.out.println("game hears init status: " + initStatus);
                // Login starts only on INIT_SUCCESS; any other status is just printed.
                if (initStatus == EvdavanPlatform.INIT_SUCCESS) {
                    platform.loginForGame(GameActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EvdavanPlatform.getInstance().onResume(this, mark);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EvdavanPlatform.getInstance().onRestart(this, mark);
    }

    @Override
    protected void onPause() {
        // SDK pause and destroy run before the superclass call, while resume and restart run after
        // it, so the SDK is told while the activity is still fully active.
        EvdavanPlatform.getInstance().onPause(this, mark);
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EvdavanPlatform.getInstance().onAttachedToWindow(this, mark);
    }

    @Override
    protected void onDestroy() {
        EvdavanPlatform.getInstance().onDestroy(mark);
        super.onDestroy();
    }
}
