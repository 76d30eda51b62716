/*
 * Tests the floating button the SDK puts on the resumed game activity: its side, size and margins
 * from settings, dragging and edge snapping, display cutouts, activity lifecycle calls, server
 * config, logout, payment, device settings and the Wi-Fi lock. The view is always found by its
 * resource id on a given activity, so a null result means it is not attached there. Most tests log
 * in through loggedInGame, which also makes the lifecycle calls that attach the view; server
 * config changes go through initWithConfig, which waits until the SDK has fetched the new config.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evdavan.TestSupport;
import com.evdavan.pay.PayHelper;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.ui.ActivityPay;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.FloatConfig;
import com.evdavan.sdk.floatwindow.config.FloatWindowManager;
import com.evdavan.sdk.ui.setting.ActivityPersonCenter;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest extends TestSupport {

    /**
     * Taken when the test object is built, after Robolectric has set up the test; startServer
     * resets the singleton's state in place before each test.
     */
    private final EvdavanPlatform sdk = EvdavanPlatform.getInstance();

    private static View viewOn(Activity activity) {
        return activity.findViewById(ResourceHelper.getViewId(activity, "evdavan_float_view"));
    }

    private static FrameLayout.LayoutParams place(Activity activity) {
        return (FrameLayout.LayoutParams) viewOn(activity).getLayoutParams();
    }

    private static int side(Activity activity) {
        // Masks out vertical bits so LEFT or RIGHT can be compared on their own.
        return place(activity).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private Activity loggedInGame(String name) throws Exception {
        Activity game = initGame();
        loginAs(game, name, "pw123456");
        // onCreate and onResume with the same tag register the activity and attach the view to it.
        sdk.onCreate("main");
        sdk.onResume(game, "main");
        return game;
    }

    /** Inits the SDK with this float config on the server and waits for it. */
    private Activity initWithConfig(final boolean enabled, final boolean keep) throws Exception {
        server.floatWindow.setConfig(enabled, keep);
        Activity game = initGame();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FloatConfig config = FloatWindowManager.getInstance().getConfig();
                // Waits for the exact values set on the server, so a config cached earlier cannot
                // satisfy the check.
                return config != null && config.isEnabled() == enabled && config.isKeepAfterLogout() == keep;
            }
        });
        return game;
    }

    @Test
    public void viewFollowsItsSettingsAndTapOpensTheMenu() throws Exception {
        Activity game = loggedInGame("float1");
        assertEquals(Gravity.RIGHT, side(game));
        // Default placement: right edge, 48 dp wide.
        assertEquals(DensityUtil.dp2px(game, 48), place(game).width);

        sdk.setDirection(AbstractFloatView.Direction.LEFT);
        sdk.setUseSmallFloatView(true);
        sdk.setDirectionY(0f);
        assertEquals(Gravity.LEFT, side(game));
        // Left side, small view 36 dp wide; a Y of 0 puts the view at top margin 0.
        assertEquals(DensityUtil.dp2px(game, 36), place(game).width);
        assertEquals(0, place(game).topMargin);

        // false asks for a vertical menu, checked through the orientation of the home item's
        // parent.
        sdk.setFloatViewMenuHorizontal(game, false);
        viewOn(game).performClick();
        View home = game.findViewById(ResourceHelper.getViewId(game, "evdavan_float_menu_home"));
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) home.getParent()).getOrientation());
        home.performClick();
        assertEquals(ActivityPersonCenter.class.getName(), nextStarted(game).getComponent().getClassName());
        // Tapping a menu item starts the person center and removes the menu from the window.
        assertFalse(home.isAttachedToWindow());
    }

    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp and y = 100, so only the horizontal move matters.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0));
        // Runs the snap or placement work the release posted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dragSnapsToTheNearerEdgeOnlyWhenAllowed() throws Exception {
        Activity game = loggedInGame("float2");
        ShadowLooper.idleMainLooper();
        // Ten pixels inside the view's left edge, so the down event lands on the view while it
        // sits on the right.
        int right = viewOn(game).getLeft() + 10;

        sdk.setCanAdsorbMove(false);
        drag(viewOn(game), right, 20);
        // With snapping off, dragging to x = 20 leaves the view on the right.
        assertEquals(Gravity.RIGHT, side(game));

        sdk.setCanAdsorbMove(true);
        drag(viewOn(game), right, 20);
        assertEquals(Gravity.LEFT, side(game));
        // With snapping on, the same drag snaps to the nearer left edge, and the manager keeps
        // LEFT as the direction.
        assertEquals(AbstractFloatView.Direction.LEFT, FloatWindowManager.getInstance().getDirection());
    }

    @Test
    public void cutoutSupportKeepsTheViewBelowTheCutout() throws Exception {
        Activity game = loggedInGame("float3");
        sdk.setDirectionY(0f);
        sdk.setFloatViewSupportCutout(game, true);
        WindowInsets insets = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null)).build();
        viewOn(game).dispatchApplyWindowInsets(insets);
        // With cutout support on and Y at 0, the 80-pixel top inset of the cutout becomes the top
        // margin.
        assertEquals(80, place(game).topMargin);

        sdk.setFloatViewSupportCutout(game, false);
        // Switching support off drops the margin back to 0.
        assertEquals(0, place(game).topMargin);
    }

    @Test
    public void lifecycleKeepsTheViewOnTheResumedActivityUnlessHidden() throws Exception {
        Activity first = loggedInGame("float4");
        assertNotNull(viewOn(first));
        sdk.onPause(first, "main");
        // Pausing removes the view from that activity.
        assertNull(viewOn(first));

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onCreate("second");
        sdk.onResume(second, "second");
        assertNotNull(viewOn(second));
        sdk.setHideFloatView(second, "second", true);
        assertNull(viewOn(second));
        sdk.onPause(second, "second");
        sdk.onResume(second, "second");
        // Hiding survives a pause and resume of the same activity.
        assertNull(viewOn(second));
        sdk.setHideFloatView(second, "second", false);
        assertNotNull(viewOn(second));

        sdk.onRestart(first, "main");
        sdk.onResume(first, "main");
        sdk.onAttachedToWindow(first, "main");
        assertNotNull(viewOn(first));
        // Returning to the first activity moves the view there, so the second one no longer has
        // it.
        assertNull(viewOn(second));
        sdk.onDestroy("main");
        // Destroying the tag removes the view from its activity.
        assertNull(viewOn(first));
    }

    @Test
    public void viewComesWithLoginAndGoesWhenTheServerSwitchesItOff() throws Exception {
        Activity game = initWithConfig(true, false);
        sdk.onResume(game, "main");
        // Enabled by the server but not shown before a login.
        assertNull(viewOn(game));
        loginAs(game, "float5", "pw123456");
        assertNotNull(viewOn(game));

        // A new init with the view disabled removes it from the game activity and keeps it off on
        // the next resume.
        initWithConfig(false, false);
        assertNull(viewOn(game));
        sdk.onResume(game, "main");
        assertNull(viewOn(game));
    }

    @Test
    public void logoutHidesTheViewUnlessTheServerKeepsIt() throws Exception {
        Activity game = loggedInGame("float6");
        sdk.logoutAccount(game);
        // With the default config, logout removes the view.
        assertNull(viewOn(game));

        initWithConfig(true, true);
        loginAs(game, "float7", "pw123456");
        assertNotNull(viewOn(game));
        sdk.logoutAccount(game);
        // With the server's keep option, the view stays after logout.
        assertNotNull(viewOn(game));
    }

    @Test
    public void paymentHidesTheViewUntilThePayPageReports() throws Exception {
        Activity game = loggedInGame("float8");
        EvdavanOrder order = new EvdavanOrder();
        order.setPrice(100);
        order.setOrderNo("float-order");
        final int[] heard = {0};
        sdk.payment(game, order, new EvdavanPlatform.OnPayProcessListener() {
            @Override
            public void finishPayProcess(int result) {
                heard[0] = result;
            }
        });
        assertEquals(ActivityPay.class.getName(), nextStarted(game).getComponent().getClassName());
        // The view is hidden as soon as the pay page is started.
        assertNull(viewOn(game));

        PayHelper payHelper = PayHelper.getInstance(game);
        // Reporting status 3 for the current session passes it to the game's listener and brings
        // the view back.
        payHelper.onPayFinished(payHelper.getSession(game), 3);
        assertEquals(3, heard[0]);
        assertNotNull(viewOn(game));
    }

    @Test
    public void deviceSettingsReachTheSdkPages() throws Exception {
        Activity game = initGame();
        loginAs(game, "float9", "pw123456");
        sdk.setFullScreen(game, true);
        sdk.startAccountHome(game);
        Activity center = open(ActivityPersonCenter.class, nextStarted(game));
        // The full-screen flag set on the game reaches the person-center activity's window.
        assertTrue((center.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        sdk.setDebugMode(game, true);
        assertTrue(Logger.isDebugEnabled());
        sdk.setDebugMode(game, false);
        String id = sdk.getDeviceId(game);
        assertFalse(id.isEmpty());
        // The device id is non-empty and the same whether asked with an activity or with the
        // application.
        assertEquals(id, sdk.getDeviceId(app));
    }

    @Test
    public void wifiLockIsHeldFromLoginToLogoutWhenAsked() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Activity game = initGame();
        loginAs(game, "float10", "pw123456");
        // Without the option, a login holds no Wi-Fi lock.
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
        sdk.logoutAccount(game);

        sdk.setOpenWifiPowerLock(game, true);
        // Setting the option while logged out acquires nothing; the lock is taken at the next
        // login.
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
        loginAs(game, "float11", "pw123456");
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        sdk.logoutAccount(game);
        // Logout releases the lock taken at login.
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }
}
