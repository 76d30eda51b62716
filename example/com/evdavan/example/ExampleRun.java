/*
 * Drives the sample game end to end inside Robolectric. Each test starts the configured
 * AccountServer and seeds it with the game's app id, key and one player before any activity is
 * built, since SDK init in GameActivity talks to it at once. waitForPage pumps the main looper
 * until the SDK starts an activity. logIn builds that activity from the captured Intent and fills
 * in its login form. The finally blocks stop the server even when a step throws.
 */
package com.evdavan.example;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.stubserver.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the game activity under Robolectric against the account server stand-in on the
 * configured URL, and prints what the game hears and which SDK page opened.
 * mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AccountServer server = AccountServer.startConfigured();
        try {
            // Uses the same constants GameActivity passes to initAppInfo, so the server and the
            // game agree on the app.
            server.registerApp(GameActivity.APP_ID, GameActivity.APP_KEY);
            server.addPlayer("player1", "secret1");
            System.out.println("account server stand-in on " + server.baseUrl());
            // setup() runs onCreate through onResume, which starts SDK init; the login page only
            // appears once waitForPage pumps the looper.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            Intent page = waitForPage(game);
            System.out.println("SDK page opened: " + (page == null ? "none" : page.getComponent().getClassName()
                    + " " + page.getSerializableExtra("fragmentClazz")));
            // page is null when nothing started within about five seconds; the login step is then
            // skipped.
            if (page != null) {
                logIn(page, "player1", "secret1");
                // The second wait lets the login answer arrive and the game's listener print what
                // it hears.
                waitForPage(game);
            }
        } finally {
            server.stop();
        }
    }

    /** The game with the OneSDK channel: the framework stand-in hosts it (OneSDKHost) and a player logs in. */
    @Test
    public void runWithOneSDKChannel() throws Exception {
        AccountServer server = AccountServer.startConfigured();
        try {
            server.registerApp(GameActivity.APP_ID, GameActivity.APP_KEY);
            server.addPlayer("player1", "secret1");
            new OneSDKHost(Robolectric.buildActivity(Activity.class).setup().get()).run("player1", "secret1");
        } finally {
            server.stop();
        }
    }

    /** The player types a name and password on the SDK's login page and taps Login. */
    static void logIn(Intent page, String name, String password) {
        // Built from the SDK's own Intent so its extras, such as fragmentClazz, reach the login
        // activity as on a device.
        Activity login = Robolectric.buildActivity(ActivityLogin.class, page).setup().get();
        ((EditText) login.findViewById(ResourceHelper.getViewId(login, "evdavan_login_account"))).setText(name);
        ((EditText) login.findViewById(ResourceHelper.getViewId(login, "evdavan_login_password"))).setText(password);
        login.findViewById(ResourceHelper.getViewId(login, "evdavan_login_button")).performClick();
    }

    /** Lets the SDK's background calls finish and their answers run on the main thread. */
    static Intent waitForPage(Activity game) throws InterruptedException {
        // Up to 100 rounds of idling plus a 50 ms real sleep, about five seconds in all; the sleep
        // gives background threads real time, which idling alone does not.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity consumes the intent, so each started activity is returned
            // only once across calls.
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
