/*
 * Drives the SDK's login entry points the way a game would, under Robolectric, against a stub
 * server whose players, tokens and config each test sets up. Every listener callback lands in one
 * shared list, heard, and assertHeard compares the whole list, so each expected sequence repeats
 * everything heard earlier in the same test. Pages are reached in order: started takes the next
 * intent the game started and checks its fragment, page opens it as an ActivityLogin, and view and
 * type drive its widgets by resource name. The last test builds an APK file so the channel in its
 * signing block can be checked in analytics events.
 */
package com.evdavan.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.TestSupport;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.floatwindow.FloatWindowSwitch;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.login.AccountLoginFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.EvdavanLoginFragment;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.apk.ApkSignatureReader;
import com.evdavan.stubserver.Player;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.junit.Assert.*;

/** Login, logout and the account state, from the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

    /**
     * Shared by every listener in this class; login listeners add the login way as an Integer and
     * the register listener adds a String, so one list keeps their relative order.
     */
    private final List<Object> heard = new ArrayList<Object>();
    /**
     * Records only the number each call passes, e.g. 1 after a successful typed login.
     */
    private final EvdavanPlatform.OnLoginListener listener = new EvdavanPlatform.OnLoginListener() {
        @Override
        public void finishLoginProgress(int loginWay) {
            heard.add(loginWay);
        }
    };

    /**
     * Adds "new true" or "new false"; registerWay is not recorded.
     */
    private final EvdavanPlatform.OnRegisterSuccessListener register = new EvdavanPlatform.OnRegisterSuccessListener() {
        @Override
        public void onRegisterSucceeded(short registerWay, boolean isNewRole) {
            heard.add("new " + isNewRole);
        }
    };

    /**
     * The fragments the login activity is asked to show: the login form, and AccountLoginFragment,
     * which these tests reach as the terms page.
     */
    private static final Class<?> LOGIN = EvdavanLoginFragment.class;
    private static final Class<?> TERMS = AccountLoginFragment.class;
    /**
     * One SDK instance for the whole class; settings switched on it in a test stay until reset
     * below.
     */
    private final EvdavanPlatform sdk = EvdavanPlatform.getInstance();

    /**
     * Turns off the cloud game mode and custom UI theme that some tests switch on, so the next
     * test starts with both off.
     */
    @After
    public void resetGameSettings() {
        sdk.setCloudGameMode(false);
        sdk.customUIThemeEnable(false);
    }

    /**
     * Waits until at least as many entries as expected have arrived, then demands an exact match;
     * a surplus or a wrong order fails, and a shortfall waits as long as await allows.
     */
    private void assertHeard(final Object... expected) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.size() >= expected.length;
            }
        });
        assertEquals(Arrays.asList(expected), heard);
    }

    /** The page the SDK started from the game, checked for the fragment it names. */
    private static Intent started(final Activity game, Class<?> fragment) throws Exception {
        // A one-element array, since the anonymous Callable can only capture effectively final
        // locals.
        final Intent[] intent = {null};
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes an intent off the game's started queue, so every intent is
                // checked once and the next call sees the following one.
                return (intent[0] = nextStarted(game)) != null;
            }
        });
        // The started page carries its fragment class as the serializable fragmentClazz extra.
        assertEquals(fragment, intent[0].getSerializableExtra("fragmentClazz"));
        return intent[0];
    }

    private static ActivityLogin page(Activity game, Class<?> fragment) throws Exception {
        // Builds the ActivityLogin from the started intent, so it shows the fragment the SDK asked
        // for.
        return open(ActivityLogin.class, started(game, fragment));
    }

    private static View view(Activity page, String id) {
        // Views are looked up by resource name through ResourceHelper, not by generated R ids.
        return page.findViewById(ResourceHelper.getViewId(page, id));
    }

    private static void type(Activity page, String name, String password) {
        ((EditText) view(page, "evdavan_login_account")).setText(name);
        ((EditText) view(page, "evdavan_login_password")).setText(password);
        // Both fields are filled before the click, so the page checks the pair as the player left
        // it.
        view(page, "evdavan_login_button").performClick();
    }

    private String text(String name) {
        return ResourceHelper.getString(app, name);
    }

    private void login(Activity game, String name) {
        // Logs in over the stub API with password pw and hands the account straight to
        // LoginManager, without any page and without a listener.
        LoginManager.getInstance().onAccountLogin(game, new AuthApi(game).login(name, "pw").getData());
    }

    /**
     * A logout that does not keep the float view turns its switch off; the next login turns it on.
     * The fast login of the stored account is no new registration.
     */
    @Test
    public void loginPageLogsInAndLogoutKeepsTheAccount() throws Exception {
        server.login.sdkConfig.put("wmPassportSwitch", 1);
        Activity game = initGame();
        sdk.setOnRegisterSuccessListener(register);
        sdk.setLoginListener(listener);
        // Both overloads must each start a login page; started consumes each intent, so the page
        // typed into below comes from the third call.
        sdk.loginForGame(game, false);
        started(game, LOGIN);
        sdk.loginForGame(game, listener, true);
        started(game, LOGIN);
        sdk.loginForGame(game);
        type(page(game, LOGIN), "alice", "pw");
        // alice is unknown to the server, so typing her name registers her: the register listener
        // hears a new role before the login listener hears 1.
        assertHeard("new true", 1);
        long uid = sdk.getCurrentAccount(game).getUserId();
        // The SDK's current account and the stored current account must name the same user.
        assertEquals(uid, AccountDao.getInstance(app).getCurrentAccount().getUserId());

        sdk.logoutAccount(game);
        // Logout adds 5 and clears both current accounts and the float switch, but leaves alice as
        // the stored last account.
        assertHeard("new true", 1, 5);
        assertNull(sdk.getCurrentAccount(game));
        assertNull(AccountDao.getInstance(app).getCurrentAccount());
        assertEquals(uid, AccountDao.getInstance(app).getLastAccount().getUserId());
        assertFalse(FloatWindowSwitch.getInstance().isEnabled());
        sdk.loginForGame(game, listener);
        view(page(game, LOGIN), "evdavan_login_fast").performClick();
        assertHeard("new true", 1, 5, 1);
        assertTrue(FloatWindowSwitch.getInstance().isEnabled());
    }

    @Test
    public void loginPageBranches() throws Exception {
        // With the application context and before initialisation, the call only shows the
        // init-error toast; nothing is added to heard.
        sdk.loginForGame(app, listener);
        assertEquals(text("lib_init_app_error"), ShadowToast.getTextOfLatestToast());
        CorePlatform.getInstance().setInitialized(true);
        // Once marked initialised, a call with the application context rather than an Activity
        // makes the listener hear 2.
        sdk.loginForGame(app, listener);
        assertHeard(2);

        Activity game = initGame();
        sdk.setOnRegisterSuccessListener(register);
        sdk.loginForGame(game, listener, false);
        ActivityLogin page = page(game, LOGIN);
        // An empty name is checked before an empty password, each with its own toast, and nothing
        // reaches the listener.
        type(page, "", "");
        awaitToast(text("lib_login_account_empty"));
        type(page, "bob", "");
        awaitToast(text("lib_login_password_empty"));
        server.addPlayer("bob", "right");
        // bob exists with password right, so this pair is rejected; the page stays open for
        // another try.
        type(page, "bob", "wrong");
        awaitToast("账号或密码错误");
        assertFalse(page.isFinishing());
        // An unknown name with any password is registered and logged in, as with alice above.
        type(page, "carol", "new");
        assertHeard(2, "new true", 1);

        sdk.loginForGame(game, listener, false);
        // Closing the page without logging in makes the listener hear 3.
        view(page(game, LOGIN), "evdavan_login_close").performClick();
        assertHeard(2, "new true", 1, 3);

        // A loginTip on the player's record is shown as a toast after the login, which still
        // completes with 1.
        server.addPlayer("erin", "pw").loginTip = "Bind a phone to keep this account";
        sdk.loginForGame(game, listener, false);
        type(page(game, LOGIN), "erin", "pw");
        awaitToast("Bind a phone to keep this account");
        assertHeard(2, "new true", 1, 3, 1);
    }

    @Test
    public void storedAccountLogsInByItsToken() throws Exception {
        // loginAs leaves a stored account and token; clearing only the platform's in-memory
        // account makes the next call log in from storage.
        Activity game = initGame();
        loginAs(game, "dave", "pw");
        CorePlatform.getInstance().setAccount(null);
        sdk.loginForGame(game, listener);
        // The stored token is accepted: 1 is heard, no login page is started, and a float view
        // exists for the game.
        assertHeard(1);
        assertNull(nextStarted(game));
        assertNotNull(FloatWindowSwitch.getInstance().getFloatView(game));

        // Once the server no longer accepts the stored token, the same call starts the login page
        // instead.
        server.findByName("dave").token = "expired";
        sdk.loginForGame(game, listener);
        started(game, LOGIN);
        // In cloud game mode the same expired token yields 5 and leaves no current account.
        sdk.setCloudGameMode(true);
        sdk.loginForGame(game, listener);
        assertHeard(1, 5);
        assertNull(sdk.getCurrentAccount(game));
    }

    @Test
    public void termsComeBeforeTheLogin() throws Exception {
        // Terms set on the stub server make the terms page come before the login form.
        server.login.setTerms("Our terms", "Please agree");
        Activity game = initGame();
        sdk.loginForGame(game, listener);
        ActivityLogin terms = page(game, TERMS);
        assertEquals("Our terms", ((TextView) view(terms, "evdavan_terms_title")).getText().toString());
        // Disagreeing starts no login page.
        view(terms, "evdavan_terms_disagree").performClick();
        assertNull(nextStarted(game));
        // The terms page is shown again on the next login, and agreeing leads on to the login
        // form.
        sdk.loginForGame(game, listener);
        view(page(game, TERMS), "evdavan_terms_agree").performClick();
        started(game, LOGIN);

        EvdavanPlatform.OnUserTermsActionListener choice = new EvdavanPlatform.OnUserTermsActionListener() {
            @Override
            public void agree() {
                heard.add("agree");
            }

            @Override
            public void disagree() {
                heard.add("disagree");
            }
        };
        // openUserTerms reports the choice through its own listener: agree once, then disagree, in
        // that order.
        sdk.openUserTerms(game, choice);
        view(page(game, TERMS), "evdavan_terms_agree").performClick();
        sdk.openUserTerms(game, choice);
        view(page(game, TERMS), "evdavan_terms_disagree").performClick();
        assertHeard("agree", "disagree");
    }

    @Test
    public void doEvdavanLoginOpensTheLoginPage() throws Exception {
        Activity game = initGame();
        server.addPlayer("erin", "pw");
        // The boolean sets FLAG_FULLSCREEN on the page's window when true and leaves it clear when
        // false.
        sdk.doEvdavanLogin(game, true);
        assertEquals(FLAG_FULLSCREEN, page(game, LOGIN).getWindow().getAttributes().flags & FLAG_FULLSCREEN);
        sdk.doEvdavanLogin(game, false);
        assertEquals(0, page(game, LOGIN).getWindow().getAttributes().flags & FLAG_FULLSCREEN);
        sdk.setLoginListener(listener);
        sdk.doEvdavanLogin(game);
        Intent intent = started(game, LOGIN);
        // The no-argument overload starts the page with CLEAR_TOP as its only flag, since the
        // whole flag set is compared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        type(open(ActivityLogin.class, intent), "erin", "pw");
        // A known player's login on that page reaches the listener set through setLoginListener.
        assertHeard(1);
    }

    private static AlertDialog weChatDialog() throws Exception {
        // Polls until Robolectric has recorded an alert dialog, then returns the most recent one.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void weChatSignIn() throws Exception {
        Activity game = initGame();
        // Each third-party login makes the listener hear 4 first, then 3 after the dialog's
        // negative button or 1 after its positive one.
        sdk.doThirdLogin(game, ThirdPlatform.WEIXIN, listener);
        weChatDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertHeard(4, 3);
        sdk.doThirdLogin(game, ThirdPlatform.WEIXIN, listener);
        weChatDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertHeard(4, 3, 4, 1);
        // The account made through the positive button reports platform 13.
        assertEquals(13, sdk.getCurrentAccount(game).getPlatform());
        // the WeChat player's name with a guessed password
        sdk.loginForGame(game, listener, false);
        type(page(game, LOGIN), sdk.getCurrentAccount(game).getUserName(), "guess");
        awaitToast("账号或密码错误");
    }

    @Test
    public void accountStateAndAppSettings() throws Exception {
        Activity game = initGame();
        // Before any login: no account, status 0, no bindings and no invite URL, the last call
        // leaving the not-logged-in toast.
        assertNull(sdk.getCurrentAccount(game));
        assertEquals(0, sdk.getLoginStatus(game));
        assertFalse(sdk.isHasBindCellphone(game) || sdk.isHasBindEmail(game) || sdk.isHasIdentification(game));
        assertNull(sdk.getExternalInviteUrl(game));
        assertEquals(text("lib_toast_not_login"), ShadowToast.getTextOfLatestToast());

        Player player = server.addPlayer("gina", "pw");
        player.phone = "13800001111";
        player.email = "gina@example.com";
        player.realName = "Gina";
        // gina has a phone, an email and a real name, so all three binding checks turn true after
        // her login.
        login(game, "gina");
        assertEquals(1, sdk.getLoginStatus(game));
        assertTrue(sdk.isHasBindCellphone(game) && sdk.isHasBindEmail(game) && sdk.isHasIdentification(game));
        assertFalse(sdk.isCurrentAccountTemporary(game));
        // The invite URL ends with a sign of the form 9:uid:1, holding this player's uid.
        assertTrue(sdk.getExternalInviteUrl(game).endsWith("sign=9:" + player.uid + ":1"));
        server.addPlayer("guest", "pw").temp = true;
        login(game, "guest");
        // A temporary player gives status 2 and is reported as temporary.
        assertEquals(2, sdk.getLoginStatus(game));
        assertTrue(sdk.isCurrentAccountTemporary(game));

        assertEquals(9, sdk.getChannelId(game));
        // The simulator flag reads back exactly as last set.
        sdk.setSimulatorLogin(game, true);
        assertTrue(sdk.isSimulatorLogin(game));
        sdk.setSimulatorLogin(game, false);
        assertFalse(sdk.isSimulatorLogin(game));
        sdk.customUIThemeEnable(true);
        sdk.doEvdavanLogin(game);
        // With the custom theme on, the login page uses the EvdavanCustomTheme style resource.
        assertEquals(ResourceHelper.getId(app, "EvdavanCustomTheme", "style"), page(game, LOGIN).getThemeResId());
    }

    @Test
    public void validAccountIsCheckedWithTheServer() throws Exception {
        Activity game = initGame();
        // loginAs returns the logged-in account, whose user id a valid check reports.
        long uid = loginAs(game, "hank", "pw").getUserId();
        EvdavanPlatform.OnValidAccountListener valid = new EvdavanPlatform.OnValidAccountListener() {
            @Override
            public void onValidAccount(Account account) {
                heard.add(account == null ? null : account.getUserId());
            }
        };
        // With a valid token the listener gets the current account.
        sdk.getValidAccount(game, valid);
        assertHeard(uid);
        server.findByName("hank").token = "expired";
        // Once the server rejects the token, the listener gets null and the stored last account is
        // deleted.
        sdk.getValidAccount(game, valid);
        assertHeard(uid, null);
        assertNull(AccountDao.getInstance(app).getLastAccount());
    }

    /** A zip with a signing block, holding the channel pair, before its central directory. */
    private static String apkWithChannel(String json) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("classes.dex"));
        out.close();
        byte[] bytes = zip.toByteArray();
        // ZipOutputStream ends with a 22-byte end record without a comment, whose central
        // directory offset sits 16 bytes in, that is at length minus 6.
        int cd = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(bytes.length - 6);
        byte[] value = json.getBytes("UTF-8");
        // The block size excludes its own leading 8-byte size field: one pair (8-byte length,
        // 4-byte id, value), then the trailing 8-byte size and the 16-byte magic, 12 + value + 8 +
        // 16; for the 29-byte JSON used below that is 65, and the whole block takes 73 bytes.
        int size = 36 + value.length;
        ByteBuffer apk = ByteBuffer.allocate(bytes.length + 8 + size).order(ByteOrder.LITTLE_ENDIAN);
        // The pair length counts the 4-byte id plus the value; entries come first, then the block,
        // then the central directory and end record unchanged.
        apk.put(bytes, 0, cd).putLong(size).putLong(4 + value.length).putInt(ApkSignatureReader.CHANNEL_BLOCK_ID)
                .put(value).putLong(size).put("APK Sig Block 42".getBytes()).put(bytes, cd, bytes.length - cd);
        // The end record must point past the inserted block, so its central directory offset moves
        // on by the block's 8 + size bytes.
        apk.putInt(apk.capacity() - 6, cd + 8 + size);
        // Its path becomes the app's sourceDir in the test below.
        File file = File.createTempFile("game", ".apk");
        Files.write(file.toPath(), apk.array());
        return file.getPath();
    }

    private static int count(String eventKey) {
        int n = 0;
        for (DfgaPlatform.Event event : DfgaPlatform.getInstance().getUploadedEvents()) {
            // Counts only events with this key whose distributorId param is ch42, the channel
            // written into the APK.
            n += event.eventKey.equals(eventKey) && "ch42".equals(event.params.get("distributorId")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void distributorChannelIsActivatedOncePerInstall() throws Exception {
        // Events left by earlier tests are cleared so the counts start at zero.
        DfgaPlatform.getInstance().clearUploadedEvents();
        app.getApplicationInfo().sourceDir = apkWithChannel("{\"meta_umeng_channel\":\"ch42\"}");
        Activity game = initGame();
        assertEquals(1, count("mediaDistributorActivate"));
        // Starting the game a second time sends no second activation.
        initGame();
        assertEquals(1, count("mediaDistributorActivate"));
        // ivy's login adds one distributor login event with the same channel.
        login(game, "ivy");
        assertEquals(1, count("newMediaDistributorLogin"));
    }
}
