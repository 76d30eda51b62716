/*
 * Drives OneSDKChannel on a Robolectric game activity against the stub server, as the OneSDK
 * framework would. start attaches, creates and inits the channel, and login completes a page
 * login. waitFor polls until the framework's heard list, a started page or a shown dialog shows
 * the expected outcome. Each test checks heard, the ordered text of every framework callback.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonOrderParams;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKCallbacks;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKIdentification;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.evdavan.TestSupport;
import com.evdavan.pay.PayHelper;
import com.evdavan.pay.ui.ActivityPay;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.floatwindow.FloatWindowSwitch;
import com.evdavan.sdk.floatwindow.config.FloatWindowManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.stubserver.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OneSDKChannelTest extends TestSupport {

	/**
	 * framework records every callback it receives, including logout, as a line of text in heard.
	 */
	private final OneSDKCallbacks framework = new OneSDKCallbacks();
	private final List<String> heard = framework.heard;
	private final OneSDKChannel channel = new OneSDKChannel();
	private Activity game;
	/**
	 * This is the map that init received, so a later put changes what the channel's login reads.
	 */
	private HashMap<String, Param> loginConfig;

	/** The framework's start: the channel on a game activity, created, its config read, init called. */
	private void start(boolean appKnown) throws Exception {
		if (appKnown) {
			// Without this registration, init reports -1 and the channel finishes the activity.
			server.registerApp(APP_ID, "example-app-key");
		}
		game = Robolectric.buildActivity(Activity.class).setup().get();
		channel.attach(game);
		channel.setLogoutListener(framework);
		channel.onCreate(null, framework);
		ConfigReader reader = channel.getConfigReader();
		loginConfig = reader.readLoginConfig();
		channel.init(reader.readInitConfig(), loginConfig, framework);
		waitFor(appKnown ? "init succeeded" : "init failed -1");
	}

	/** loginType 0: a real-named player logs in on the page that opened. */
	private Player login() throws Exception {
		channel.login(framework);
		waitFor("page");
		// The player is created after the page opens. The login result is then fed straight to
		// LoginManager instead of being typed on the page.
		Player player = server.addPlayer("hero", "pw");
		player.realName = "Li";
		player.age = 20;
		player.sex = 2;
		player.civicType = 1;
		player.phone = "13800000000";
		player.qrCodePlatform = 3;
		LoginManager.getInstance().onAccountLogin(game, new AuthApi(game).login("hero", "pw").getData());
		waitFor("OneSDK login succeeded");
		return player;
	}

	/** Waits for the callback, or for the next "page" started, or a shown "dialog". */
	private Intent waitFor(final String what) throws Exception {
		final Intent[] page = new Intent[1];
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// There are three kinds of wait: "page" takes the next intent started from game,
				// "dialog" the latest AlertDialog while it is showing, and any other text an entry
				// in heard.
				return what.equals("page") ? (page[0] = nextStarted(game)) != null
						: what.equals("dialog") ? dialog != null && dialog.isShowing() : heard.contains(what);
			}
		});
		return page[0];
	}

	@Test
	public void initFailFinishesTheActivity() throws Exception {
		start(false);
		assertTrue(game.isFinishing());
	}

	@Test
	public void initLifecycleBackKeyAndFunctions() throws Exception {
		start(true);
		FloatWindowManager floatWindow = FloatWindowManager.getInstance();
		// Init has applied the float window's direction, vertical position and adsorb flag from
		// the config.
		assertEquals("LEFT 0.4 false", floatWindow.getDirection() + " " + floatWindow.getDirectionY() + " " + floatWindow.getCanAdsorbMove());
		channel.onKeyDown(KeyEvent.KEYCODE_BACK, null, framework);
		// The back key becomes a callback that tells the game to show its exit view.
		assertTrue(heard.contains("the game shows its exit view"));
		Player player = login();
		channel.onResume(framework);
		// After login, resume attaches the float view and pause removes it.
		assertNotNull(FloatWindowSwitch.getInstance().getFloatView(game));
		channel.onPause(framework);
		assertNull(FloatWindowSwitch.getInstance().getFloatView(game));

		assertTrue(channel.commonIsSupportFunction("evdavan_verifyPhoneState"));
		assertFalse(channel.commonIsSupportFunction("evdavan_unknown"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the fast-tap guard
		channel.commonCallFunction("evdavan_startAccountHome", null, framework);
		assertTrue(waitFor("page").getComponent().getClassName().endsWith("ActivityPersonCenter"));
		// Asked for the first time, the permission's answer reaches the library without the host forwarding it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		channel.commonCallFunction("evdavan_startAccountForum", null, framework);
		// Grants the permission the forum call asked for, after which the forum page opens in
		// normal mode.
		answerPermissions(game, true);
		assertEquals("forum_show_normal", waitFor("page").getStringExtra("forum_show_type"));
		// The bind page answers with a broadcast.
		channel.commonCallFunction("evdavan_startBindOrChangeBindPhone", null, framework);
		Intent bound = new Intent(EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST).putExtra(EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY, EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_BIND_SUCCESS);
		// Sent while the channel is listening, this broadcast becomes function answer 0 with the
		// player's phone.
		LocalBroadcastManager.getInstance(game).sendBroadcastSync(bound);
		channel.commonCallFunction("evdavan_unknown", null, framework);
		channel.onDestroy(framework);
		// The expected tail is the phone answer, the unsupported-function answer and then one
		// complete, so this second broadcast produces no further phone answer.
		LocalBroadcastManager.getInstance(game).sendBroadcastSync(bound);
		assertEquals(Arrays.asList("function answer 0 " + player.phone, "function answer -1 unsupported function: evdavan_unknown",
				"complete"), heard.subList(heard.size() - 3, heard.size()));
	}

	@Test
	public void loginTypes2And4AndResults() throws Exception {
		start(true);
		loginConfig.put("loginType", new Param("2"));
		channel.login(framework);
		// loginType 2 opens the login page with FLAG_ACTIVITY_CLEAR_TOP. A platform result of 2
		// reaches the framework as a failure carrying that code.
		assertTrue((waitFor("page").getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		CorePlatform.getInstance().handleLoginResult(game, 2);
		assertTrue(heard.contains("channel login failed 2"));

		loginConfig.put("loginType", new Param("4"));
		// loginType 4 asks in a dialog each time: Negative cancels the channel login and Positive
		// completes it.
		for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			channel.login(framework);
			waitFor("dialog");
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		}
		waitFor("OneSDK login succeeded");
		// The 0-based entries 3 and 4 of heard must be this cancel followed by this success.
		assertEquals(Arrays.asList("channel login cancelled", "channel login succeeded"), heard.subList(3, 5));
		// The OneSDK account's user id is the platform user id with the prefix 9_ in front.
		assertEquals("9_" + EvdavanPlatform.getInstance().getCurrentAccount(game).getUserId(),
				channel.initOneSDKDevFacade().getAccount().getUserId());
	}

	@Test
	public void payGoesToPaymentUnlessAnotherPlayerIsLoggedIn() throws Exception {
		start(true);
		login();
		// the login came from an iOS phone's QR code (platform 3): the simulator extras
		OneSDKOrderParams order = new OneSDKOrderParams("game-1", 600, 2, "gem60", "60 gems", "gems", 1);
		order.setRoleId("r1");
		// onPayInit builds the server order with the simulator flag, the role id, and the current
		// account's token as the channel token.
		CommonOrderParams serverOrder = (CommonOrderParams) channel.onPayInit(order);
		assertEquals("true r1 " + EvdavanPlatform.getInstance().getCurrentAccount(game).getToken(),
				serverOrder.isSimulatorLogin() + " " + serverOrder.getRoleId() + " " + serverOrder.getChannelToken());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// With a purchase token in the extra JSON, the pay session opens for the channel's OneSDK
		// order number, and closing the pay page reports cancelled.
		channel.pay(order, "{\"evdavanPurchaseToken\":\"t1\"}", framework);
		assertEquals(channel.getOneSDKOrderId(), PayHelper.getInstance(game).getSession(game).order.getOrderNo());
		open(ActivityPay.class, waitFor("page")).finish();
		waitFor("pay cancelled");
		// An order placed (Alipay) whose payment is not known when the page closes.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		channel.pay(order, "{}", framework);
		final ActivityPay page = open(ActivityPay.class, waitFor("page"));
		final ListView types = page.findViewById(ResourceHelper.getViewId(page, "lvPayType"));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Pay types load asynchronously, and clicking position 1 needs at least two
				// entries.
				return types.getCount() > 1;
			}
		});
		types.performItemClick(null, 1, 1);
		page.findViewById(ResourceHelper.getViewId(page, "btnConfirm")).performClick();
		awaitDialogClosed();
		page.finish();
		// The order was placed but its payment never confirmed, so closing the page reports
		// unknown with the order-placed message.
		waitFor("pay unknown 下单成功");

		// With the login listener cleared, the login as another player produces no channel
		// callbacks, so the platform account no longer matches the channel's player.
		EvdavanPlatform.getInstance().setLoginListener(null);
		loginAs(game, "other", "pw");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		channel.pay(order, "{}", framework);
		assertNull(nextStarted(game));
		// Pay is refused: no page starts, a toast warns of an account anomaly, and heard gains no
		// entry.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("系统检测到您的账号存在异常"));
		assertEquals("pay unknown 下单成功", heard.get(heard.size() - 1));
	}

	@Test
	public void roleIdentificationAccountSwitchAndLogout() throws Exception {
		start(true);
		login();
		heard.clear();
		OneSDKUserInfo role = new OneSDKUserInfo("r1", "Hero", 3, "S3");
		channel.submitCreateRole(role, framework);
		channel.submitEnterServer(role, framework);
		channel.submitLevelUp(role, framework);
		// Role data reaches the float view's service info, and each submission reports complete.
		assertEquals("Hero", FloatView.KEFUINFO.getRoleName());
		OneSDKIdentification id = channel.getIdentification();
		// The identification mirrors the player set in login: real-named, age 20, sex 2 read as
		// FEMALE, and civic type 1 read as MAINLAND.
		assertEquals("true true 20 FEMALE MAINLAND", id.isCanIdentification() + " " + id.isHasIdentification() + " " + id.getAge()
				+ " " + id.getSex() + " " + id.getCitizenType());

		// Before onLogoutImpl, a platform logout reaches the framework through onesdkChannelLogoutSuccess.
		CorePlatform.getInstance().onAccountChanged(game, EvdavanPlatform.getInstance().getCurrentAccount(game));
		channel.logout(framework);
		assertEquals(Arrays.asList("complete", "complete", "complete", "logout succeeded", "channel login succeeded",
				"OneSDK login succeeded", "logout succeeded"), heard);
		// After logout, neither the platform nor the OneSDK facade holds an account.
		assertNull(EvdavanPlatform.getInstance().getCurrentAccount(game));
		assertNull(channel.initOneSDKDevFacade().getAccount());
	}
}
