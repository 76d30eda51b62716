/*
 * Gives every Robolectric test a fresh SDK and a running account server, plus helpers that drive
 * the SDK the way a game and its player would. The @Before method first resets the SDK's
 * singletons by reflection and clears the fast-click guard, then starts the server on its
 * configured URL and registers the test app. Subclasses then call initGame and loginAs, in that
 * order, before exercising pay or float-window features. All waiting pumps the main looper on the
 * test thread so that callbacks posted by background calls get delivered. The @After method stops
 * the server.
 */
package com.evdavan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.stubserver.AccountServer;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.util.ClickUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the account server stand-in on the configured URL, a registered app, the
 * SDK's singletons made new for each test, and waiting for the SDK's background calls.
 */
public abstract class TestSupport {

    /**
     * The app id and key registered on the server for every test; init passes the same id with a
     * caller-chosen key, so any other key is one the server does not know.
     */
    public static final int APP_ID = 1001;
    public static final String APP_KEY = "test-app-key";

    /** The SDK's singletons; each test starts from fresh ones. */
    private static final String[] SINGLETONS = {
            "com.evdavan.sdk.CorePlatform", "com.evdavan.sdk.EvdavanPlatform", "com.evdavan.sdk.EvdavanConfig$ConfigHolder",
            "com.evdavan.sdk.FloatWindowPolicy", "com.evdavan.sdk.ui.ActivityManager",
            "com.evdavan.sdk.manager.LoginManager", "com.evdavan.sdk.manager.AuthManager",
            "com.evdavan.sdk.manager.WmPassportManager", "com.evdavan.sdk.manager.FaceCaptureManager",
            "com.evdavan.sdk.lite.LiteLoginManager", "com.evdavan.sdk.db.AccountDao", "com.evdavan.sdk.db.LoginRecordDao",
            "com.evdavan.sdk.util.NetworkUtil", "com.evdavan.sdk.cache.CacheManager",
            "com.evdavan.sdk.ui.setting.common.SdkConfigManager", "com.evdavan.sdk.floatwindow.FloatWindowSwitch",
            "com.evdavan.sdk.floatwindow.config.FloatWindowManager", "com.evdavan.sdk.floatwindow.BigRState",
            "com.evdavan.pay.PayHelper"};

    protected AccountServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Runs before the server starts and before any SDK call, so no test sees state a previous
        // test left in a static instance.
        for (String name : SINGLETONS) {
            renew(Class.forName(name));
        }
        // Robolectric's clock starts anew each test; the fast-click guard's last click must too.
        Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Halving Long.MIN_VALUE leaves room for subtraction: a current time minus this value
        // stays within the long range, whereas Long.MIN_VALUE itself would wrap around to a
        // negative gap.
        lastClick.set(null, Long.MIN_VALUE / 2);
        app = RuntimeEnvironment.getApplication();
        // Started fresh per test and stopped in stopServer, so players, orders and balances never
        // carry over from one test to the next.
        server = AccountServer.startConfigured();
        server.registerApp(APP_ID, APP_KEY);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Copies a new instance's fields into the kept one, or drops a lazily made one (also in a holder class). */
    private static void renew(Class<?> holder) throws Exception {
        for (Field field : holder.getDeclaredFields()) {
            Class<?> clazz = field.getType();
            // Only static fields typed as the holder itself, or as its enclosing class (the
            // ConfigHolder case), are treated as instance slots; static fields of any other type
            // are left alone.
            if (!Modifier.isStatic(field.getModifiers()) || (clazz != holder && clazz != holder.getEnclosingClass())) {
                continue;
            }
            field.setAccessible(true);
            if (!Modifier.isFinal(field.getModifiers())) {
                // A non-final slot is nulled so the next getInstance call builds a new object
                // lazily.
                field.set(null, null);
                continue;
            }
            // A final slot cannot be reassigned, so the kept object is reset in place: a new one
            // is built through the private no-arg constructor and its instance fields are copied
            // over. Fields inherited from a superclass are not copied, and a class without a
            // no-arg constructor makes this throw.
            Object kept = field.get(null);
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object fresh = constructor.newInstance();
            for (Field f : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(kept, f.get(fresh));
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (background calls finish meanwhile). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Uses a 30-second wall-clock limit rather than Robolectric's clock, because the looper is
        // idled here and background threads run in real time.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Idling before each check delivers callbacks that background calls have posted; the
            // 10 ms sleep then lets those threads make progress.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Fails the test instead of hanging when the condition never holds.
        throw new AssertionError("timed out waiting");
    }

    public static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the latest toast only, so an earlier toast with the same text
                // does not satisfy the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the latest dialog (a loading dialog) has closed. */
    public static void awaitDialogClosed() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Expects a dialog to have been shown already; the wait ends when the most recent
                // one stops showing.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Lets pending background calls answer. */
    public static void settle() throws Exception {
        // Unlike await there is no condition: about 200 ms of 10 ms idle-and-sleep rounds, then
        // one more idle so callbacks posted during the last sleep also run.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Initialises the SDK from a game activity and waits for the answer. */
    protected Activity initGame() throws Exception {
        // A plain Activity stands in for the game; setup takes it through create, start and
        // resume, so the SDK sees a resumed activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        init(game, APP_KEY);
        return game;
    }

    /** The init status the game hears. */
    protected static int init(Activity game, String appKey) throws Exception {
        // Integer.MIN_VALUE marks "not heard yet", so any real status, including negative ones,
        // ends the wait; the array lets the anonymous listener write the result.
        final int[] status = {Integer.MIN_VALUE};
        EvdavanPlatform.getInstance().initAppInfo(game, APP_ID, appKey, new EvdavanPlatform.OnInitListener() {
            @Override
            public void initFinished(int initStatus) {
                status[0] = initStatus;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[0] != Integer.MIN_VALUE;
            }
        });
        return status[0];
    }

    /** A player the server knows, logged in through the server as the login page does it. */
    protected Account loginAs(Activity game, String name, String password) {
        server.addPlayer(name, password);
        // The login request runs on the test thread and its result is read straight away; only
        // then is the account handed to LoginManager, as the login page would do.
        Account account = new AuthApi(game).login(name, password).getData();
        LoginManager.getInstance().onAccountLogin(game, account);
        // Delivers work that onAccountLogin posted to the main thread (such as showing the float
        // view) before the account is read back.
        ShadowLooper.idleMainLooper();
        // Returns the account as the SDK now holds it rather than the one the server returned, so
        // tests see what the SDK stored.
        return CorePlatform.getInstance().getAccount(game);
    }

    /** Starts the activity that intent names, as the system would. */
    public static <T extends Activity> T open(Class<T> clazz, Intent intent) {
        // Robolectric records started activities without launching them, so tests pass the
        // recorded intent from nextStarted here.
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    public static Intent nextStarted(Activity from) {
        // Pops the recorded intent, so a second call returns the next one or null; PayTest relies
        // on this to count starts.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The player answers the system's permission request that activity made: allows all, or denies. */
    public static void answerPermissions(Activity activity, boolean allow) {
        Intent request = nextStarted(activity);
        // Robolectric records a permission request as a started activity whose intent carries the
        // requested names.
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting in the shadow application makes later permission checks pass; a denial
            // grants nothing and leaves earlier grants in place.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // Delivers the result the system would send, with one status per requested name, to the
        // activity that made the request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }
}
