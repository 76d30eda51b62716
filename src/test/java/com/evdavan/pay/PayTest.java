/*
 * Drives the SDK's payment flow end to end against the account server: the game calls payment, the
 * test opens the pay page from the intent the SDK sent, picks pay types and reads the page's
 * views, dialogs and the server's order records. Every pay status reported to the game listener is
 * collected in heard, and assertions check both that list and the server's view of each order.
 * Helpers chain in a fixed order: login, then pay, which waits for the pay types to load, then
 * confirm, which chooses a type. Coins, third-party, extra-type, expired-session and QR-code
 * charge paths are covered, as well as the page's handling of RSA-encrypted order data.
 */
package com.evdavan.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.TestSupport;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayTypeData;
import com.evdavan.pay.payment.AliPayHelper;
import com.evdavan.pay.payment.PayTypeStore;
import com.evdavan.pay.ui.ActivityPay;
import com.evdavan.pay.ui.CoinsOrderFragment;
import com.evdavan.pay.ui.OrderFragment;
import com.evdavan.pay.ui.PayTypeAdapter;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.floatwindow.BigRState;
import com.evdavan.sdk.floatwindow.FloatWindowSwitch;
import com.evdavan.sdk.manager.PreferenceManager;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.RsaUtil;
import com.evdavan.stubserver.PayEndpoints;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends TestSupport {

    /**
     * Statuses in arrival order; awaitHeard compares the whole list, so a missing or an extra
     * report fails the wait.
     */
    private final List<Integer> heard = new ArrayList<Integer>();
    private final EvdavanPlatform.OnPayProcessListener listener = new EvdavanPlatform.OnPayProcessListener() {
        @Override
        public void finishPayProcess(int payProgress) {
            heard.add(payProgress);
        }
    };
    private Activity game;

    @Before
    public void startGame() throws Exception {
        // Every test starts with an initialised SDK; logging in is left to each test, since one of
        // them checks payment without a login.
        game = initGame();
    }

    private long login(String name) {
        return loginAs(game, name, "secret1").getUserId();
    }

    /**
     * Prices are in hundredths: 1999 shows as ￥19.99 and 10000 as 100.00 on the coins page.
     */
    private static EvdavanOrder order(String orderNo, int price) {
        EvdavanOrder order = new EvdavanOrder();
        order.setOrderNo(orderNo);
        order.setPrice(price);
        order.setGoodId("gem");
        return order;
    }

    /** The game pays order; the pay activity opens from the intent PayHelper sent, with its pay types. */
    private ActivityPay pay(EvdavanOrder order) throws Exception {
        EvdavanPlatform.getInstance().payment(game, order, listener);
        // The pay page is opened by hand from the intent payment recorded, then held until its
        // pay-type list has entries.
        return awaitTypes(open(ActivityPay.class, nextStarted(game)));
    }

    private static ActivityPay awaitTypes(final ActivityPay page) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty list means the pay types are still loading, so confirming earlier would
                // click nothing.
                return payTypes(page).getCount() > 0;
            }
        });
        return page;
    }

    private static <T extends View> T view(Activity page, String id) {
        return page.findViewById(ResourceHelper.getViewId(page, id));
    }

    private static String text(Activity page, String id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    private static ListView payTypes(Activity page) {
        return view(page, "lvPayType");
    }

    /** Chooses the pay type at position and confirms it. */
    private static void confirm(Activity page, int position) {
        // No item view is passed; the position doubles as the item id.
        payTypes(page).performItemClick(null, position, position);
        view(page, "btnConfirm").performClick();
    }

    /** Waits for the coins page with the balance loaded. */
    private static void awaitCoinsPage(final ActivityPay page) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts are needed: the fragment switch happens before the balance arrives,
                // and the balance text stays empty until it does.
                return page.getCurrentFragment() instanceof CoinsOrderFragment
                        && !text(page, "tvCoinsBalance").isEmpty();
            }
        });
    }

    /** Chooses coins and pays with them on the coins page. */
    private static void payWithCoins(ActivityPay page) throws Exception {
        confirm(page, 0);
        awaitCoinsPage(page);
        view(page, "btnCoinsPay").performClick();
    }

    private void awaitHeard(final Integer... statuses) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equality on the whole list, so awaitHeard(2) does not pass while 2 is followed
                // or preceded by another status.
                return heard.equals(Arrays.asList(statuses));
            }
        });
    }

    private static String dialogText() {
        // Reads the most recent alert dialog, so the text checked is from the dialog the preceding
        // step raised.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs what the button click posted, for example finishing the page and reporting a
        // status.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void paymentShowsTheOrderAndBackLeavesWithoutOrder() throws Exception {
        login("alice");
        // The server offers type 8, yet the list below still has three entries because the local
        // payExtra setting is not made here.
        server.pay.setExtraPayType(true);
        // Stores 9 as the last type used, so the list opens with that type selected rather than
        // the first.
        PayTypeStore.getInstance().saveLastPayType(app, 9);
        ActivityPay page = pay(order("A-1", 1999));

        // The float window is switched off while the pay page is up;
        // coinsPayTheOrderOnceTheBalanceIsEnough sees it switched back on after the pay finishes.
        assertFalse(FloatWindowSwitch.getInstance().isEnabled());
        assertEquals("￥19.99", text(page, "tvAmount"));
        // Coins, Alipay, WeChat: type 8 stays hidden without the payer's extra pay config.
        PayTypeAdapter adapter = (PayTypeAdapter) payTypes(page).getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(9, ((PayTypeData) adapter.getItem(adapter.getSelectedPosition())).getPayType());

        page.onBackPressed();
        // Back first asks for confirmation, so nothing is reported until the dialog's positive
        // button is clicked.
        assertTrue(heard.isEmpty());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        // Leaving without an order reports -1 exactly once.
        assertEquals(Arrays.asList(-1), heard);
    }

    @Test
    public void paymentNeedsALoginAndAnOrderAndIgnoresAFastRepeat() throws Exception {
        EvdavanPlatform.getInstance().payment(game, order("G-1", 100), listener);
        // Without a login the SDK only shows a toast; no pay page is started.
        assertEquals(ResourceHelper.getString(app, "lib_no_user_login"), ShadowToast.getTextOfLatestToast());

        login("bob");
        // Each step advances the clock one second, past the fast-click guard, so the call is not
        // dropped as a repeat.
        ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
        EvdavanPlatform.getInstance().payment(game, null, listener);
        // A null order starts nothing.
        assertNull(nextStarted(game));

        ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
        EvdavanPlatform.getInstance().payment(game, order("G-1", 100), listener);
        // Same clock time as the call before, so this second payment counts as a fast repeat and
        // is ignored: exactly one intent is recorded.
        EvdavanPlatform.getInstance().payment(game, order("G-2", 100), listener);
        assertTrue(nextStarted(game) != null);
        assertNull(nextStarted(game));
        // Refused or ignored calls never report a status to the listener.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void coinsPayTheOrderOnceTheBalanceIsEnough() throws Exception {
        long uid = login("carol");
        // The role set here is what the server later stores on the order, as the roleId assertion
        // shows.
        EvdavanPlatform.getInstance().setRoleAndServer(game, "r-7", "Hero", 3, "S3");
        ActivityPay page = pay(order("C-1", 10000));
        confirm(page, 0);
        awaitCoinsPage(page);
        assertEquals("价格：100.00", text(page, "tvCoinsPrice"));
        // The player has no coins yet, so the pay button below fails with the server's
        // insufficient-balance message.
        assertEquals("余额：0.00", text(page, "tvCoinsBalance"));

        // Not enough coins: status 3 and the server's message.
        view(page, "btnCoinsPay").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertTrue(dialogText().startsWith("游戏币余额不足"));

        // Back on the pay types, the pending coins order holds: another type is refused, coins resume it.
        page.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Position 2 is a type other than coins; with a coins order pending the page refuses it
        // with a dialog instead of starting a new order.
        confirm(page, 2);
        assertEquals("您已使用游戏币下单，请继续使用该方式完成支付", dialogText());
        // Crediting 100 covers the price of 10000, shown as 100.00, and leaves a balance of
        // exactly 0.
        server.pay.credit(uid, 100);
        payWithCoins(page);

        // Status 2 is what a completed coins payment reports.
        awaitHeard(2);
        assertEquals(0, server.pay.getBalance(uid));
        assertTrue(server.pay.findByAppOrder("C-1").paid);
        assertEquals("r-7", server.pay.findByAppOrder("C-1").roleId);
        // Finishing the payment switches the float window back on and puts a view on the game
        // activity.
        assertTrue(FloatWindowSwitch.getInstance().isEnabled());
        assertTrue(FloatWindowSwitch.getInstance().getFloatView(game) != null);

        // The completed payment leaves the app id and the game's own order number in BigRState.
        assertEquals(APP_ID, BigRState.getInstance().getGameId());
        assertEquals("C-1", BigRState.getInstance().getCpOrderId());
        final int[] bigR = {-1};
        EvdavanPlatform.getInstance().loadBigRState(game, new EvdavanPlatform.OnBigRQueryStateListener() {
            @Override
            public void onQueryComplete(int errCode, String errMsg) {
                bigR[0] = errCode;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The query reports through the listener; the wait needs errCode 1, and a timeout
                // fails the test.
                return bigR[0] == 1;
            }
        });
    }

    @Test
    public void thirdPartyOrderStopsAtTheSignatureCheck() throws Exception {
        login("dave");
        ActivityPay page = pay(order("D-1", 600));
        // Position 1 creates a server order of type 6 and closes the loading dialog, but no
        // payload reaches AliPayHelper, so the order stays unpaid.
        confirm(page, 1);
        awaitDialogClosed();
        PayEndpoints.Order order = server.pay.findByAppOrder("D-1");
        assertEquals(6, order.payType);
        assertFalse(order.paid);
        assertNull(AliPayHelper.getLastPayload());

        page.onBackPressed();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Leaving after an order was placed reports 0 rather than the -1 seen when no order was
        // made.
        assertEquals(Arrays.asList(0), heard);
    }

    @Test
    public void extraPayTypeOrderKeepsItsType() throws Exception {
        login("gina");
        server.pay.setExtraPayType(true);
        // Together with the server flag, this local setting makes type 8 appear as a fourth entry
        // at position 3.
        PreferenceManager.getInstance().putString(app, "payExtra", "extra");
        ActivityPay page = pay(order("H-1", 600));
        confirm(page, 3);
        awaitDialogClosed();
        assertEquals(8, server.pay.findByAppOrder("H-1").payType);
        // The same type again is no other method; another type is told to keep to it.
        confirm(page, 3);
        // Confirming the already-ordered type raises no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        confirm(page, 1);
        // Switching to another type is refused with a dialog once an extra-type order exists.
        assertEquals("您已使用其他支付下单，请继续使用该方式完成支付", dialogText());
    }

    @Test
    public void expiredSessionLogsOut() throws Exception {
        login("erin");
        final List<Integer> login = new ArrayList<Integer>();
        EvdavanPlatform.getInstance().setLoginListener(new EvdavanPlatform.OnLoginListener() {
            @Override
            public void finishLoginProgress(int code) {
                login.add(code);
            }
        });
        // A different token on the server makes the client's session stale, so the pay page's
        // first request fails.
        server.findByName("erin").token = "another-device";
        EvdavanPlatform.getInstance().payment(game, order("E-1", 100), listener);
        open(ActivityPay.class, nextStarted(game));

        // The pay listener hears -1, the login listener hears 5 and the account is cleared.
        awaitHeard(-1);
        assertEquals(Arrays.asList(5), login);
        assertNull(CorePlatform.getInstance().getAccount(game));
    }

    @Test
    public void chargeCodeIsPaidByAPhone() throws Exception {
        // Credits 100 coins, enough for the 1999 order in the QR payment.
        server.pay.credit(login("frank"), 100);
        // With QR mode on, the pay page shows a charge code to scan instead of the list of pay
        // types.
        EvdavanPlatform.getInstance().setQRCodePayMode(game, true);
        EvdavanPlatform.getInstance().payment(game, order("F-1", 1999), listener);
        ActivityPay pc = open(ActivityPay.class, nextStarted(game));
        final ImageView qr = view(pc, "ivChargeQr");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qr.getDrawable() != null;
            }
        });
        assertEquals("￥19.99", text(pc, "tvChargeAmount"));

        // The phone (this player, on another device) reads the code and pays it with coins.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Reads the ARGB pixels so ZXing can decode the code this page drew.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String qrValue = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // QR mode is turned off first so the phone's pay page lists pay types instead of drawing
        // another code.
        EvdavanPlatform.getInstance().setQRCodePayMode(game, false);
        final Activity phone = Robolectric.buildActivity(Activity.class).setup().get();
        EvdavanPlatform.getInstance().validateQrCode(phone, qrValue);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Validating the code is asynchronous; the pay page for the charged order starts
                // once the server has answered.
                return shadowOf(phone).peekNextStartedActivity() != null;
            }
        });
        ActivityPay phonePage = awaitTypes(open(ActivityPay.class, nextStarted(phone)));
        payWithCoins(phonePage);

        // The PC page asks the server every few seconds until the charge is paid.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Advances the looper's clock three seconds per pass so the page's delayed status
                // polls run without real waiting.
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                return !heard.isEmpty();
            }
        });
        // The PC page, not the phone, reports the success to the game's listener.
        assertEquals(Arrays.asList(2), heard);
        assertTrue(server.pay.findByAppOrder("F-1").paid);
    }

    @Test
    public void signedDataIsDecryptedAndItsUidChecked() throws Exception {
        long uid = login("heidi");
        ActivityPay page = pay(order("I-1", 100));
        OrderFragment fragment = (OrderFragment) page.getCurrentFragment();

        // A key pair of the test's own; two blocks of plaintext.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // With a 1024-bit key and PKCS#1 padding one block holds at most 117 bytes of plaintext
        // and encrypts to 128 bytes.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // Payload of "pay=", 100 x characters, "&LH_UID=" and the uid: 112 characters plus the
        // digits, all ASCII so bytes equal characters, ending with the uid parameter the page
        // checks.
        String payload = "pay=" + new String(new char[100]).replace('\0', 'x') + "&LH_UID=" + uid;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        // Split at 100 characters so each part fits in one block; data is 256 bytes, and
        // decryptByPublicKey has to treat it as two 128-byte blocks for the assertion to hold.
        byte[] first = cipher.doFinal(payload.substring(0, 100).getBytes("UTF-8"));
        byte[] second = cipher.doFinal(payload.substring(100).getBytes("UTF-8"));
        byte[] data = new byte[first.length + second.length];
        System.arraycopy(first, 0, data, 0, first.length);
        System.arraycopy(second, 0, data, first.length, second.length);
        String signed = Base64.encodeToString(data, Base64.NO_WRAP);
        String text = RsaUtil.decryptByPublicKey(signed, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        assertEquals(payload, text);

        // The pay page takes the order only for this payer's uid, as the last parameter.
        Method valid = OrderFragment.class.getDeclaredMethod("isValidOrder", String.class);
        valid.setAccessible(true);
        // Accepted: the last parameter is LH_UID with this payer's uid.
        assertEquals(true, valid.invoke(fragment, text));
        // Rejected: appending "1" makes a different uid.
        assertEquals(false, valid.invoke(fragment, text + "1"));
        // Rejected: the uid is present but not as the last parameter.
        assertEquals(false, valid.invoke(fragment, "LH_UID=" + uid + "&pay=x"));
        Method extract = OrderFragment.class.getDeclaredMethod("extractOrderPart", String.class);
        extract.setAccessible(true);
        // The order part is everything before the last '&', which drops the uid parameter.
        assertEquals(payload.substring(0, payload.lastIndexOf('&')), extract.invoke(fragment, text));
        // The page's own key does not take the test key's output.
        Method decrypt = OrderFragment.class.getDeclaredMethod("decryptSign", String.class);
        decrypt.setAccessible(true);
        assertEquals("", decrypt.invoke(fragment, signed));
    }
}
