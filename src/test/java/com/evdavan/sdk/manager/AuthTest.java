/*
 * Runs the SDK's account authorisation flows, phone and identity checks plus QR-code query and
 * validation, under Robolectric against a stub server whose auth steps each test chooses. Each
 * test logs in amy, calls authAccount or a QR method with a Heard listener, then plays the
 * player's part on whatever page or dialog the SDK opens: opened waits for and builds the next
 * started activity, view finds widgets by resource name, and awaitCode reads the code the server
 * issued for PHONE. Heard holds one answer at a time, so each step reads its answer with next
 * before the next call.
 */
package com.evdavan.sdk.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cmic.gen.sdk.auth.AuthPageActivity;
import com.evdavan.TestSupport;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.UserAuthInfo;
import com.evdavan.sdk.bean.UserAuthResult;
import com.evdavan.sdk.lite.params.AuthType;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.auth.ActivityFaceCapture;
import com.evdavan.sdk.ui.login.ActivityAuthCode;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.stubserver.AuthEndpoints;
import com.evdavan.stubserver.Player;
import com.tencent.cloud.huiyansdkface.R;
import com.tencent.cloud.huiyansdkface.facelight.ui.FaceVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthTest extends TestSupport {

    private static final String PHONE = "13800138000";
    public static final EvdavanPlatform SDK = EvdavanPlatform.getInstance();

    /**
     * Set by login: game is the Activity every SDK call here uses, and account is amy's server
     * account, whose id and token the QR checks compare against.
     */
    private Activity game;
    private Account account;

    /** Records what a game's listener heard, e.g. "success MOBILE", "fail IDENTITY 9001". */
    public static class Heard implements EvdavanPlatform.OnAuthListener, EvdavanPlatform.OnQueryAuthResultListener,
            EvdavanPlatform.OnQrCodeValidateListener {
        /**
         * volatile so a value written by a callback thread is seen by the thread polling in next;
         * a second answer before next reads the first overwrites it.
         */
        volatile String what;

        public void onAuthSuccess(AuthType type) {
            what = "success " + type;
        }

        public void onAuthCancel(AuthType type) {
            what = "cancel " + type;
        }

        public void onAuthFail(AuthType type, int code, String message) {
            // The code follows the type, e.g. fail MOBILE 9002; the message is dropped.
            what = "fail " + type + " " + code;
        }

        public void onQuerySuccess(UserAuthResult result) {
            what = "query " + result.getUserId();
        }

        public void onQueryFail(int code, String message) {
            what = "fail " + code;
        }

        public void onValidateSuccess(UserAuthInfo info) {
            what = "valid " + info.getUid() + " " + info.getToken();
        }

        public void onFail(int code, String message) {
            what = "fail " + code;
        }

        /** Waits for the next answer and forgets it. */
        public String next() throws Exception {
            // Blocks until some callback has set what, then clears it so the following next waits
            // for a fresh answer.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return what != null;
                }
            });
            String heard = what;
            what = null;
            return heard;
        }
    }

    /** Starts the game with player "amy" logged in, her phone and real name as given. */
    private void login(String phone, String realName) throws Exception {
        game = initGame();
        Player player = server.addPlayer("amy", "pw");
        player.phone = phone;
        player.realName = realName;
        // Every player gets the same ID number; only phone and real name vary between tests.
        player.idNo = "110101199001011234";
        // Logs in over the stub API rather than through pages, and LoginManager makes it the
        // current account.
        account = new AuthApi(game).login("amy", "pw").getData();
        LoginManager.getInstance().onAccountLogin(game, account);
    }

    /** Opens the activity the SDK starts next, as the system would. */
    public static <T extends Activity> T opened(Class<T> clazz) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Reads the application's started queue, so activities started from any context
                // are seen, and each poll consumes one intent.
                return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }
        });
        // The next started activity must be of the expected class, so an unexpected page fails
        // here rather than later.
        assertEquals(clazz.getName(), started[0].getComponent().getClassName());
        return open(clazz, started[0]);
    }

    public static View view(Activity activity, String id) {
        return activity.findViewById(ResourceHelper.getViewId(activity, id));
    }

    public static void awaitFinishing(final Activity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private String awaitCode() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The stub server records the code it issued for PHONE; polling waits until a send
                // has reached it.
                return server.auth.getCode(PHONE) != null;
            }
        });
        return server.auth.getCode(PHONE);
    }

    // The one-click and SMS steps need the one-click service's app id and key from the sdk config.
    private void oneClickConfigured() {
        PreferenceManager.getInstance().saveAdInfoJson(game, "{\"appId\":\"300011\",\"appKey\":\"key\"}");
    }

    @Test
    public void noPhoneGives9002AndNoRealNameGives9001() throws Exception {
        // An empty step list.
        server.auth.setAuthSteps();
        login(null, null);
        Heard heard = new Heard();
        SDK.authAccount(game, AuthType.MOBILE, heard);
        assertEquals("fail MOBILE 9002", heard.next());
        SDK.authAccount(game, AuthType.IDENTITY, heard);
        assertEquals("fail IDENTITY 9001", heard.next());
    }

    @Test
    public void boundPhoneWithoutPhoneStepsFails() throws Exception {
        server.auth.setAuthSteps();
        login(PHONE, null);
        Heard heard = new Heard();
        SDK.authAccount(game, AuthType.MOBILE, heard);
        // A phone is bound but no steps are configured, so MOBILE fails with code 0.
        assertEquals("fail MOBILE 0", heard.next());
    }

    @Test
    public void voiceCodePageAuthorisesThePhone() throws Exception {
        // Only step 102 is configured, and the SDK opens the code page for it.
        server.auth.setAuthSteps(102);
        login(PHONE, null);
        Heard heard = new Heard();
        SDK.authAccount(game, AuthType.MOBILE, heard);
        ActivityAuthCode page = opened(ActivityAuthCode.class);

        // Confirming before ticking the terms box is refused with a toast; ticking it and
        // confirming asks the server to send a code.
        view(page, "btnConfirm").performClick();
        awaitToast(ResourceHelper.getString(page, "lib_please_check_terms"));
        view(page, "cbUserProtocol").performClick();
        view(page, "btnConfirm").performClick();
        String code = awaitCode();

        TextView codeInput = (TextView) view(page, "vcvAuthCode");
        // A code that is surely wrong: one more than the real one, wrapped to six digits, so
        // 999999 becomes 000000; setting the text alone submits it, with no button tapped.
        codeInput.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        awaitToast("验证码错误");
        // The right code authorises the phone, reports success and finishes the page.
        codeInput.setText(code);
        assertEquals("success MOBILE", heard.next());
        awaitFinishing(page);
    }

    @Test
    public void oneClickWithoutSimMovesOnToTheVoicePageWhereBackCancels() throws Exception {
        server.auth.setAuthSteps(101, 102);
        login(PHONE, null);
        oneClickConfigured();
        // With no SIM the one-click step 101 is passed over and the code page for step 102 opens.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Heard heard = new Heard();
        SDK.authAccount(game, AuthType.MOBILE, heard);
        ActivityAuthCode page = opened(ActivityAuthCode.class);
        // Back on the code page cancels the whole authorisation.
        page.onBackPressed();
        assertEquals("cancel MOBILE", heard.next());
    }

    @Test
    public void smsCodeDialogAuthorisesThePhone() throws Exception {
        server.auth.setAuthSteps(103);
        login(PHONE, null);
        oneClickConfigured();
        Heard heard = new Heard();
        SDK.authAccount(game, AuthType.MOBILE, heard);
        // The SMS dialog is found by polling until the latest dialog holds the send button.
        final int send = ResourceHelper.getViewId(game, "btnSmsSend");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(send) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(send).performClick();
        String code = awaitCode();
        ((TextView) dialog.findViewById(ResourceHelper.getViewId(game, "etSmsCode"))).setText(code);
        // Confirming with the code the server issued reports success.
        dialog.findViewById(ResourceHelper.getViewId(game, "btnSmsConfirm")).performClick();
        assertEquals("success MOBILE", heard.next());
    }

    /** The player taps the login button on the one-click page, found by its word. */
    private static void tapOneClickLogin() throws Exception {
        AuthPageActivity page = opened(AuthPageActivity.class);
        ArrayList<View> found = new ArrayList<View>();
        // The button is found by its shown text; found.get(0) throws if no view carries that text.
        page.getWindow().getDecorView().findViewsWithText(found, ResourceHelper.getString(page, "lib_one_key_auth_phone"),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The QR value travels with a one-click auth of the SIM's number, then a query or a scan names who. */
    @Test
    public void oneClickAuthorisesAQrCodeThatQueryAndValidationName() throws Exception {
        server.auth.setAuthSteps(101, 102);
        login(PHONE, null);
        oneClickConfigured();
        // The server creates a QR auth session and returns its value, which then goes with the
        // authorisation.
        String qrValue = server.auth.createSession(AuthEndpoints.QR_AUTH);
        Heard heard = new Heard();
        ShadowTelephonyManager sim = shadowOf(app.getSystemService(TelephonyManager.class));
        // A SIM number other than amy's bound phone makes the one-click auth fail with 2003.
        sim.setLine1Number("13900000000");
        SDK.authAccount(game, AuthType.MOBILE, qrValue, heard);
        tapOneClickLogin();
        assertEquals("fail MOBILE 2003", heard.next());
        sim.setLine1Number(PHONE);
        // With the SIM number matching, the same QR value is authorised and the game activity
        // stays open.
        SDK.authAccount(game, AuthType.MOBILE, qrValue, heard);
        tapOneClickLogin();
        assertEquals("success MOBILE", heard.next());
        assertFalse(game.isFinishing());

        // Querying the authorised QR value names amy; an unknown value fails with 2201, and
        // validation returns amy's uid and token.
        SDK.queryAuthResult(game, qrValue, heard);
        assertEquals("query " + account.getUserId(), heard.next());
        SDK.queryAuthResult(game, "qr_unknown", heard);
        assertEquals("fail 2201", heard.next());
        SDK.validateQrCode(game, qrValue, heard);
        assertEquals("valid " + account.getUserId() + " " + account.getToken(), heard.next());
    }

    @Test
    public void faceCaptureSendsTheCameraPicture() throws Exception {
        // Identity step 201 opens the face capture page.
        server.auth.setIdentitySteps(201);
        login(PHONE, "Amy");
        Heard heard = new Heard();
        SDK.authAccount(game, AuthType.IDENTITY, heard);
        ActivityFaceCapture page = opened(ActivityFaceCapture.class);

        view(page, "btnFaceAgree").performClick();
        // Agreeing starts a camera intent; its result carries an 8 by 8 bitmap in the data extra,
        // the way a camera app returns a thumbnail.
        Intent camera = nextStarted(page);
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, picture);
        // The page finishes as soon as the result is handled, and success follows.
        assertTrue(page.isFinishing());
        assertEquals("success IDENTITY", heard.next());
    }

    @Test
    public void faceVerifyPassesAndCancels() throws Exception {
        // Step 202 hands the check to the Tencent face-verify activity, whose pass and cancel
        // buttons give success and cancel.
        server.auth.setIdentitySteps(202);
        login(PHONE, "Amy");
        Heard heard = new Heard();
        SDK.authAccount(game, AuthType.IDENTITY, heard);
        opened(FaceVerifyActivity.class).findViewById(R.id.wbcf_face_pass).performClick();
        assertEquals("success IDENTITY", heard.next());

        // The same Heard is reused, since next cleared the earlier answer.
        SDK.authAccount(game, AuthType.IDENTITY, heard);
        opened(FaceVerifyActivity.class).findViewById(R.id.wbcf_face_cancel).performClick();
        assertEquals("cancel IDENTITY", heard.next());
    }
}
