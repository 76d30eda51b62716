/*
 * Tests the SDK's QR code login for a PC under Robolectric. The stub server's auth creates a PC
 * login session, and its value reaches ScanCodeActivity either from a camera picture through
 * startScanCode or directly through validateQrCode. The tests follow the confirm page to the
 * server-side login owner, the success broadcast, the tip dialogs and the listener's failure
 * codes. Every test starts logged in as amy through the Before method, and the SDK handle and page
 * helpers come from AuthTest.
 */
package com.evdavan.sdk.ui.scanCode;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.TestSupport;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AuthTest.Heard;
import com.evdavan.sdk.util.ResourceHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.evdavan.sdk.manager.AuthTest.SDK;
import static com.evdavan.sdk.manager.AuthTest.awaitFinishing;
import static com.evdavan.sdk.manager.AuthTest.opened;
import static com.evdavan.sdk.manager.AuthTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest extends TestSupport {

  private Activity game;
  private Account account;

  @Before
  public void loggedIn() throws Exception {
    game = initGame();
    account = loginAs(game, "amy", "pw");
  }

  /** A PC shows a login code; validateQrCode opens its confirm page. */
  private ScanCodeActivity confirmPage(String qrValue) throws Exception {
    SDK.validateQrCode(game, qrValue);
    return opened(ScanCodeActivity.class);
  }

  private static String tips(final ScanCodeActivity page) throws Exception {
    // The tips dialog is a fragment tagged "tipsDialog" that may appear after background work, so
    // the helper waits for it and then reads tvTipsMessage from the fragment's dialog.
    await(new Callable<Boolean>() {
      public Boolean call() {
        return page.getSupportFragmentManager().findFragmentByTag("tipsDialog") != null;
      }
    });
    DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("tipsDialog");
    return ((TextView) dialog.getDialog().findViewById(ResourceHelper.getViewId(page, "tvTipsMessage"))).getText().toString();
  }

  private String text(String name) {
    return ResourceHelper.getString(game, name);
  }

  @Test
  public void startScanCodeReadsTheCameraPictureOrToastsAFailedTokenCheck() throws Exception {
    String qrValue = server.auth.createPcLoginSession("Demo Game", "pc1");
    // Camera permission is granted beforehand, so the scanner goes on to start the camera intent
    // that nextStarted takes from it.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    SDK.startScanCode(game);
    ScanCodeActivity scanner = opened(ScanCodeActivity.class);
    Intent camera = nextStarted(scanner);
    // The session value is drawn as a 200 by 200 black-and-white QR picture, one pixel per matrix
    // cell. It is returned with RESULT_OK as the "data" extra, where a camera capture puts its
    // small bitmap.
    BitMatrix code = new QRCodeWriter().encode(qrValue, BarcodeFormat.QR_CODE, 200, 200);
    Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < 200; x++) {
      for (int y = 0; y < 200; y++) {
        picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
      }
    }
    shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    // Decoding that picture switches the scanner to the PC login confirm fragment.
    assertTrue(opened(ScanCodeActivity.class).getCurrentFragment() instanceof PcLoginConfirmFragment);

    // With amy's token changed on the server, a new startScanCode fails its token check and only
    // toasts.
    server.findByName("amy").token = "expired";
    SDK.startScanCode(game);
    awaitToast(text("lib_verify_failed"));
  }

  @Test
  public void confirmLogsThePcIn() throws Exception {
    final List<String> heard = new ArrayList<String>();
    // The receiver records every PC-login-success broadcast, so its list size shows exactly one
    // was sent.
    EvdavanPlatform.registerReceiver(game, new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        heard.add(intent.getAction());
      }
    }, new String[]{EvdavanPlatform.ACTION_PC_LOIGN_SUCCESS_BROADCAST});
    String qrValue = server.auth.createPcLoginSession("Demo Game", "pc1");
    ScanCodeActivity page = confirmPage(qrValue);
    // The confirm page names the game from the session, shows amy as the user and shows a
    // login-type icon.
    assertTrue(((TextView) view(page, "lib_login_game_name")).getText().toString().contains("Demo Game"));
    assertEquals("amy", ((TextView) view(page, "lib_login_username")).getText().toString());
    assertNotNull(((ImageView) view(page, "lib_login_type")).getDrawable());

    // Confirming finishes the page and makes the server record amy's user id as the one logged in
    // on the PC.
    view(page, "lib_login_layout").performClick();
    awaitFinishing(page);
    assertEquals(1, heard.size());
    assertEquals(account.getUserId(), (long) server.auth.getPcLoginUser(qrValue));
  }

  @Test
  public void changeAccountReopensTheConfirmPageAfterTheNextLogin() throws Exception {
    String qrValue = server.auth.createPcLoginSession("Demo Game", "pc1");
    ScanCodeActivity page = confirmPage(qrValue);
    // Changing the account closes the page at once. The next login, as bob, opens the confirm page
    // again for the same session, and confirming then binds bob.
    view(page, "lib_change_account").performClick();
    assertTrue(page.isFinishing());

    Account bob = loginAs(game, "bob", "pw");
    page = opened(ScanCodeActivity.class);
    view(page, "lib_login_layout").performClick();
    awaitFinishing(page);
    assertEquals(bob.getUserId(), (long) server.auth.getPcLoginUser(qrValue));
  }

  @Test
  public void expiredCodeTimerAndErrorsShowTheirTips() throws Exception {
    ScanCodeActivity page = confirmPage(server.auth.createPcLoginSession("Demo Game", "pc1"));
    // Idling the main looper for ten minutes lets the page's timer run out, so it shows the
    // refresh-and-rescan tip without any click.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
    assertEquals(text("lib_refresh_and_rescan"), tips(page));

    String qrValue = server.auth.createPcLoginSession("Demo Game", "pc1");
    page = confirmPage(qrValue);
    // Expiring the session on the server before confirming gives the expired tip instead.
    server.auth.expireSession(qrValue);
    view(page, "lib_login_layout").performClick();
    assertEquals(text("lib_qrexpired_try_again"), tips(page));

    // A value the server never issued only toasts.
    SDK.validateQrCode(game, "qr_unknown");
    awaitToast("无效的二维码");
  }

  @Test
  public void validationFailuresReachTheListener() throws Exception {
    Heard heard = new Heard();
    // A session made by createSession rather than createPcLoginSession fails with 20001, an
    // expired PC session with 20002 and an unknown value with -1. Once the server is stopped, the
    // same expired value also fails with -1.
    SDK.validateQrCode(game, server.auth.createSession(9), heard);
    assertEquals("fail 20001", heard.next());
    String qrValue = server.auth.createPcLoginSession("Demo Game", "pc1");
    server.auth.expireSession(qrValue);
    SDK.validateQrCode(game, qrValue, heard);
    assertEquals("fail 20002", heard.next());
    SDK.validateQrCode(game, "qr_unknown", heard);
    assertEquals("fail -1", heard.next());
    server.stop();
    SDK.validateQrCode(game, qrValue, heard);
    assertEquals("fail -1", heard.next());
  }
}
