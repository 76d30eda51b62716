/*
 * Exercises the SDK's account-center entry points under Robolectric. Each test starts the game
 * through start and logs players in through login against the stub server. It then reads the pages
 * that open by resource name through view, text and loaded. The static tap helper runs before
 * entry points that pass ClickUtil's guard, because that guard's clock carries over between tests.
 * Ear collects every callback and broadcast value into one ordered list, so tests wait on a value
 * with has and, where order matters, compare the whole list.
 */
package com.evdavan.sdk.ui.center;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.TestSupport;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.cache.CacheEntry;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.floatwindow.BigRState;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.setting.ActivityPersonCenter;
import com.evdavan.sdk.ui.view.CustomAsyncImageView;
import com.evdavan.sdk.util.ClickUtil;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.stubserver.Player;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account center's pages, each from the game's EvdavanPlatform call to the page it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest extends TestSupport {

    /**
     * Every player the tests add gets this password, so login(Player) can sign in with it and the
     * password test can check what it became.
     */
    private static final String PW = "secret1";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final EvdavanPlatform sdk = EvdavanPlatform.getInstance();
    private Activity game;

    /** What the game hears: login results, real-name states, passports, big-R codes, broadcasts. */
    private class Ear extends BroadcastReceiver implements EvdavanPlatform.OnLoginListener,
            EvdavanPlatform.OnIdentificationStateListener, EvdavanPlatform.OnBindWmPassportListener,
            EvdavanPlatform.OnBigRQueryStateListener {
        /**
         * Callbacks of all four listener types and the broadcast share this list in arrival order,
         * so has(ear.values, 1) is met by a 1 from any of them.
         */
        final List<Object> values = new ArrayList<Object>();

        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra adds the default 0.
            values.add(intent.getIntExtra(EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY, 0));
        }

        public void finishLoginProgress(int result) {
            values.add(result);
        }

        public void onIdentificationFinished(int state) {
            values.add(state);
        }

        public void onSuccess(String wmId) {
            values.add(wmId);
        }

        public void onQueryComplete(int code, String message) {
            // Only the code is kept; the message is dropped.
            values.add(code);
        }
    }

    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * Ear.
     */
    private Ear ear = new Ear();

    /**
     * Storage is reported mounted before initGame, and the write permission is granted only when
     * asked, so forumsOpenOnlyWithStoragePermission can start without it.
     */
    private void start(boolean storage) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (storage) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        game = initGame();
    }

    private Player login(String name) {
        return login(server.addPlayer(name, PW));
    }

    private Player login(Player player) {
        // Signs in over AuthApi with the shared password and hands the returned data straight to
        // LoginManager, so the account becomes current without any login page; each call adds
        // another stored account.
        LoginManager.getInstance().onAccountLogin(game, new AuthApi(game).login(player.name, PW).getData());
        return player;
    }

    /** The fast-click guard (static, so set by earlier tests too) lets the next call through. */
    private static void tap() {
        // Advances the shadow clock a second at a time until the guard stops reporting a fast
        // click.
        while (ClickUtil.isFastClick()) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        // The extra second separates the guard's last check here from the check the SDK entry
        // point makes next.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    private Intent started() throws Exception {
        // Used where the page may start after the entry call returns; it waits until an activity
        // start is recorded, then takes that start with nextStarted.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        return nextStarted(game);
    }

    private static View view(Object page, String id) {
        // Resource ids are looked up by name through a Context: a Dialog's own context or the
        // Activity itself; any other page type fails the cast.
        int viewId = ResourceHelper.getViewId((Context) (page instanceof Dialog ? ((Dialog) page).getContext() : page), id);
        return page instanceof Dialog ? ((Dialog) page).findViewById(viewId) : ((Activity) page).findViewById(viewId);
    }

    private static String text(Object page, String id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    private static void type(Object page, String id, String value) {
        ((EditText) view(page, id)).setText(value);
    }

    private static String loaded(Activity page) {
        // The Robolectric shadow gives the last URL the page's lib_webview loaded, or null before
        // any load, which is why the forum test checks for null first.
        return shadowOf((WebView) view(page, "lib_webview")).getLastLoadedUrl();
    }

    private String str(String name) {
        return ResourceHelper.getString(app, name);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The list is read when call runs, not when the condition is built, so values added after this
     * point still count.
     */
    private static Callable<Boolean> has(final List<?> list, final Object value) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.contains(value);
            }
        };
    }

    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Comparing from the expected text keeps a null latest toast from throwing.
                return text.equals(toast());
            }
        };
    }

    @Test
    public void personCenterShowsThePlayerAvatarAndCharges() throws Exception {
        start(true);
        Player ann = server.addPlayer("ann", PW);
        // The avatar URL comes from the stub server, so the cache check below can look the
        // downloaded head up by that same URL.
        final String avatar = ann.avatar = server.account.avatarUrl(ann.uid);
        server.account.addRecord(ann.uid, 1, "o1", "6.00", "60 coins");
        login(ann);
        tap();
        sdk.startAccountHome(game);
        final Activity page = open(ActivityPersonCenter.class, nextStarted(game));
        assertEquals("ann", text(page, "lib_person_nick"));
        assertTrue(text(page, "lib_person_uid").contains("" + ann.uid));
        assertEquals(View.VISIBLE, view(page, "lib_person_platform").getVisibility());
        // The avatar download and the charge records arrive after the page opens, so the test
        // waits for both: a head cached under the avatar URL and a first record row showing the
        // 6.00 amount added above.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CacheManager.getInstance().getCache(CacheManager.CacheType.TYPE_HEAD).get("head", avatar) != null
                        && ((TextView) ((ViewGroup) view(page, "lib_person_records")).getChildAt(0)).getText().toString().contains("6.00");
            }
        });

        // Setting hidePersonChargeInfo before reopening makes the new page hide its records list
        // entirely (GONE), not merely leave it empty.
        sdk.hidePersonChargeInfo(game, true);
        tap();
        sdk.startAccountHome(game);
        Activity hidden = open(ActivityPersonCenter.class, nextStarted(game));
        assertEquals(View.GONE, view(hidden, "lib_person_records").getVisibility());
        // Logout must both clear the current account and finish the page.
        view(hidden, "lib_person_logout").performClick();
        assertNull(CorePlatform.getInstance().getAccount(game));
        assertTrue(hidden.isFinishing());
    }

    /** Two avatars share the head: each is drawn in its own tile, left and right. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupAvatarDrawsEachTileInItsPlace() throws Exception {
        // NATIVE graphics mode makes Robolectric draw real pixels, which getPixel reads back
        // below. Each 8 by 8 bitmap is filled with one color and cached as a head entry under "u0"
        // or "u1", so the view finds both heads in the cache.
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            CacheEntry entry = new CacheEntry();
            entry.setBitmap(bitmap);
            entry.setTime(System.currentTimeMillis());
            CacheManager.getInstance(app).getCache(CacheManager.CacheType.TYPE_HEAD).put("head", "u" + i, entry);
        }
        CustomAsyncImageView avatar = new CustomAsyncImageView(app);
        // The comma-separated keys name the two cached heads.
        avatar.setUrl("u0,u1", false);
        // Measuring and laying out at exactly 100 by 100 gives each tile a known half: x below 50
        // on the left, 50 and above on the right.
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        avatar.measure(size, size);
        avatar.layout(0, 0, 100, 100);
        Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(shot));
        // Pixel (29, 48) lies in the left half near the vertical middle and must be red from u0;
        // (71, 48) lies in the right half and must be blue from u1.
        assertEquals(Color.RED, shot.getPixel(29, 48));
        assertEquals(Color.BLUE, shot.getPixel(71, 48));
    }

    @Test
    public void refusedWithoutLoginOrForGmAccount() throws Exception {
        start(false);
        tap();
        sdk.startAccountHome(game);
        // With no account, the account home call starts ActivityLogin instead; started waits for
        // that start.
        assertEquals(ActivityLogin.class.getName(), started().getComponent().getClassName());
        sdk.startChangePassword(game);
        assertEquals(str("lib_no_user_login"), toast());
        sdk.realNameAuthentication(game, ear);
        assertEquals(str("lib_toast_not_login"), toast());
        tap();
        sdk.startCustomer(game);
        assertEquals(str("lib_no_user_login"), toast());
        // showWmPassport gives null with no account.
        assertNull(sdk.showWmPassport(game));

        Player gm = server.addPlayer("gm", PW);
        // Flagging the stub player as gm makes both phone entry points refuse with the same toast.
        gm.gm = true;
        login(gm);
        tap();
        sdk.startBindPhone(game);
        assertEquals(str("lib_verify_gm_failed"), toast());
        // Resetting the toasts makes the next assertion prove that verifyPhoneState showed its own
        // toast, not the one left from startBindPhone.
        ShadowToast.reset();
        tap();
        sdk.verifyPhoneState(game);
        assertEquals(str("lib_verify_gm_failed"), toast());
        // Neither refusal may start a page.
        assertNull(nextStarted(game));
    }

    @Test
    public void accountManageSwitchesCheckedAccountsAndRemoves() throws Exception {
        start(false);
        // Three logins leave ann, cid and bob stored, with bob last; bob's QR platform 3 is what
        // getQRCodeAccountPlatform then reports.
        Player ann = login("ann");
        Player cid = login("cid");
        Player bob = server.addPlayer("bob", PW);
        bob.qrCodePlatform = 3;
        login(bob);
        assertEquals(3, sdk.getQRCodeAccountPlatform(game));
        // The listener is set before any switch, so the successful switch below is heard.
        sdk.setLoginListener(ear);
        // Changing cid's token on the stub server after login makes the switch to cid fail with
        // the server's expired-login toast, and bob stays current.
        cid.token = "expired";
        tap();
        sdk.startAccountManage(game);
        Activity page = open(ActivityPersonCenter.class, nextStarted(game));
        row(page, cid, "lib_account_item_switch").performClick();
        await(toastIs("登录已过期，请重新登录"));
        assertEquals("bob", CorePlatform.getInstance().getAccount(game).getUserName());

        // Removing cid leaves two stored accounts.
        row(page, cid, "lib_account_item_remove").performClick();
        assertEquals(2, AccountDao.getInstance(game).getAccounts().size());
        row(page, ann, "lib_account_item_switch").performClick();
        // A successful switch to ann reports 6 to the login listener and makes ann current; the QR
        // platform then reads 0 and the page closes.
        await(has(ear.values, 6));
        assertEquals(ann.uid, CorePlatform.getInstance().getAccount(game).getUserId());
        assertEquals(0, sdk.getQRCodeAccountPlatform(game));
        assertTrue(page.isFinishing());
    }

    private static View row(Activity page, Player player, String button) {
        // Returns the named button in the first row of the account list whose name text contains
        // the player's uid; with no such row, it fails the test with an AssertionError naming the
        // player.
        ViewGroup list = (ViewGroup) view(page, "lib_account_manage_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(ResourceHelper.getViewId(page, "lib_account_item_name"))).getText()
                    .toString().contains("" + player.uid)) {
                return row.findViewById(ResourceHelper.getViewId(page, button));
            }
        }
        throw new AssertionError("no row for " + player.name);
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        start(false);
        Player ann = login("ann");
        sdk.startChangePassword(game);
        // The change-password page is a dialog, so it is taken from ShadowDialog and searched
        // through the dialog's context.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, "lib_change_password_old", "wrong1");
        type(dialog, "lib_change_password_new", "newpass");
        // A wrong old password gets the server's error toast and leaves the dialog open; the new
        // password typed above stays in its field.
        view(dialog, "lib_change_password_confirm").performClick();
        await(toastIs("原密码错误"));
        assertTrue(dialog.isShowing());
        // Only the old password is retyped before the second confirm.
        type(dialog, "lib_change_password_old", PW);
        view(dialog, "lib_change_password_confirm").performClick();
        await(toastIs(str("lib_change_password_success")));
        // The stub server's player now holds the new password, and the dialog has closed.
        assertEquals("newpass", ann.password);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void boundAndVerifiedPhoneIsBroadcastToTheGame() throws Exception {
        start(false);
        login("ann");
        // A second receiver is registered and then removed at once, so it must hear nothing during
        // the whole test.
        Ear stopped = new Ear();
        String[] action = {EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST};
        EvdavanPlatform.registerReceiver(game, ear, action);
        EvdavanPlatform.registerReceiver(game, stopped, action);
        EvdavanPlatform.unRegisterReceiver(game, stopped);
        tap();
        sdk.startBindPhone(game);
        Activity page = open(ActivityPersonCenter.class, started());
        // Binding sends a code to the fixed number and confirms it; the game hears 1, and the
        // account then reports a bound phone.
        confirmCode(page, sendCode(page));
        await(has(ear.values, 1));
        assertTrue(sdk.isHasBindCellphone(game));
        // A second bind attempt only toasts that a phone is already bound.
        tap();
        sdk.startBindPhone(game);
        assertEquals(str("lib_tips_bound_phone"), toast());

        tap();
        sdk.verifyPhoneState(game);
        // verifyPhoneState shows a dialog whose verify button opens the phone page.
        view(ShadowDialog.getLatestDialog(), "lib_phone_bind_verify").performClick();
        page = open(ActivityPersonCenter.class, nextStarted(game));
        String code = sendCode(page);
        // A wrong code "x" is confirmed first and heard as 3; the real code follows and is heard
        // as 2.
        confirmCode(page, "x");
        await(has(ear.values, 3));
        confirmCode(page, code);
        await(has(ear.values, 2));
        // The exact list proves the order 1, 3, 2 and that no other value reached ear.
        assertEquals(Arrays.<Object>asList(1, 3, 2), ear.values);
        assertTrue(stopped.values.isEmpty());
    }

    private String sendCode(Activity page) throws Exception {
        // Types a fixed number, presses send and waits until the stub server holds a code for that
        // number; the returned code is what confirmCode types.
        type(page, "lib_bind_phone_number", "13800000001");
        view(page, "lib_bind_phone_send_code").performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.account.getCode("13800000001") != null;
            }
        });
        return server.account.getCode("13800000001");
    }

    private static void confirmCode(Activity page, String code) {
        type(page, "lib_bind_phone_code", code);
        view(page, "lib_bind_phone_confirm").performClick();
    }

    @Test
    public void realNameIdentifiesThePlayer() throws Exception {
        start(false);
        login("ann");
        // identification with true starts ActivityContainer at once; this intent is only checked,
        // not opened.
        sdk.identification(game, true, ear);
        assertEquals(ActivityContainer.class.getName(), nextStarted(game).getComponent().getClassName());
        // realNameAuthentication starts a second container, which is opened and filled in.
        sdk.realNameAuthentication(game, ear);
        Activity page = open(ActivityContainer.class, nextStarted(game));
        type(page, "lib_real_name_name", "Zhang San");
        type(page, "lib_real_name_id", "11010519491231002X");
        view(page, "lib_real_name_submit").performClick();
        // After submit the listener hears 1 and the account counts as identified; a later call
        // only toasts that real-name is done.
        await(has(ear.values, 1));
        assertTrue(sdk.isHasIdentification(game));
        sdk.realNameAuthentication(game, ear);
        assertEquals(str("lib_toast_has_realnamed_tips"), toast());
    }

    @Test
    public void forumsOpenOnlyWithStoragePermission() throws Exception {
        // Started without storage permission, so the account forum asks for it; answering no must
        // start nothing.
        start(false);
        login("ann");
        tap();
        sdk.startAccountForum(game);
        answerPermissions(game, false);
        assertNull(nextStarted(game));

        // Once the permission is granted, the customer forum opens a container whose intent
        // carries forum_show_type "forum_show_customer". Its web view loads a URL with
        // type=customer later, so the test waits for the load and checks for null first.
        shadowOf(app).grantPermissions(STORAGE);
        tap();
        sdk.startCustomerForum(game);
        Intent intent = nextStarted(game);
        assertEquals("forum_show_customer", intent.getStringExtra("forum_show_type"));
        final Activity page = open(ActivityContainer.class, intent);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return loaded(page) != null && loaded(page).contains("type=customer");
            }
        });
    }

    @Test
    public void customerServiceKnowsTheRole() throws Exception {
        start(false);
        login("ann");
        // setRoleAndServer also uploads an analytics event through DfgaPlatform; the last uploaded
        // event must carry the role id.
        sdk.setRoleAndServer(game, "r1", "Hero", 3, "S3");
        DfgaPlatform.Event event = DfgaPlatform.getInstance().getUploadedEvents().get(DfgaPlatform.getInstance().getUploadedEvents().size() - 1);
        assertEquals("r1", event.params.get("roleid"));
        tap();
        sdk.startCustomer(game);
        // The customer page's URL must carry the role name and server id just set.
        String url = loaded(open(ActivityContainer.class, nextStarted(game)));
        assertTrue(url, url.contains("roleName=Hero") && url.contains("serverId=3"));
    }

    @Test
    public void policyOpensInTheWebPage() throws Exception {
        start(false);
        String url = server.baseUrl() + "/policy";
        // The policy URL on the stub server is loaded unchanged, and the page hides its refresh
        // button.
        sdk.openPolicyOnWebView(game, url);
        Activity page = open(ActivityContainer.class, nextStarted(game));
        assertEquals(url, loaded(page));
        assertEquals(View.GONE, view(page, "lib_webview_refresh").getVisibility());
    }

    @Test
    public void bigRServiceOpensOnlyForAQueriedBigPayment() throws Exception {
        start(false);
        Player ann = login("ann");
        // The BigR state names an order the stub server never finished, so the query reports 0 and
        // showBigRService starts nothing.
        BigRState.getInstance().set(7, "small");
        sdk.loadBigRState(game, ear);
        await(has(ear.values, 0));
        sdk.showBigRService(game);
        assertNull(nextStarted(game));

        // Once the server records a finished order "A1" of 128 for ann under the same 7, setting
        // the state to that order makes the query report 1. The service page then opens at
        // /account/bigr/page.
        server.account.recordFinishedOrder(ann.uid, 7, "A1", 128);
        BigRState.getInstance().set(7, "A1");
        sdk.loadBigRState(game, ear);
        await(has(ear.values, 1));
        sdk.showBigRService(game);
        assertTrue(loaded(open(ActivityContainer.class, nextStarted(game))).contains("/account/bigr/page"));
    }

    @Test
    public void wmPassportIsBoundThenReported() throws Exception {
        start(false);
        login("ann");
        // The stub server holds passport wm1 with password wmpw; binding it through the page
        // reports "wm1" to the listener, and showWmPassport returns it.
        server.account.addWmPassport("wm1", "wmpw");
        sdk.gameBindWmPassport(game, ear);
        Activity page = open(ActivityPersonCenter.class, started());
        type(page, "lib_wm_passport_account", "wm1");
        type(page, "lib_wm_passport_password", "wmpw");
        view(page, "lib_wm_passport_bind").performClick();
        await(has(ear.values, "wm1"));
        assertEquals("wm1", sdk.showWmPassport(game));

        Player bob = server.addPlayer("bob", PW);
        // bob already has a wmUid of "9" on the server, so the test opens no page here: the
        // listener hears "9" and showWmPassport returns it.
        bob.wmUid = "9";
        login(bob);
        sdk.gameBindWmPassport(game, ear);
        await(has(ear.values, "9"));
        assertEquals("9", sdk.showWmPassport(game));
    }
}
