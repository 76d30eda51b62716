/*
 * Adapts the Evdavan platform SDK to the OneSDK channel framework by overriding the base class
 * hooks for init, login, logout, payment, role reports, identification and the activity lifecycle.
 * Init first pushes float view settings from the init config into EvdavanPlatform, then starts
 * initAppInfo, whose callback reports to the IChannelInit it was given. Login and logout share one
 * Evdavan listener: onLoginImpl and onLogoutImpl store the framework callbacks in fields that this
 * listener reads later, and a successful platform login is exchanged for a OneSDK server login
 * using the account's uid and token. A per-activity mark set in onCreate is passed to every later
 * Evdavan lifecycle and float view call. Extra functions called by name run on the UI thread, and
 * a broadcast receiver forwards phone binding and PC login events to the last listener kept from
 * those calls.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.brimemex.onesdk.onesdkcommon.onesdkchannel.support.SupportFunctionRegistry;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonLoginParams;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonOrderParams;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.framework.IChannelInit;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogout;
import com.brimemex.onesdk.onesdkcore.framework.IChannelPay;
import com.brimemex.onesdk.onesdkcore.framework.IOneSDKChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevConfig;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKIdentification;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public final class OneSDKChannel extends OneSDKChannelBase {

	private static final String LOGIN_SCHEME_VERSION = "2";

	@Override
	public OneSDKDevConfig initOneSDKDevEnv() {
		// The network mode and locale mode are fixed to mainland values here, and no config value
		// read by this class changes them.
		return new OneSDKDevConfig.Builder(DownloadParams.NetMode.MAINLAND_ONLINE).localeMode(OneSDKLocalConfig.LocaleMode.MAINLAND).build();
	}

	private static final String TAG = "OneSDKChannel";
	private static final String CHANNEL_VERSION = "4.7.8";
	private static final String CHANNEL_NAME = "evdavan";
	/**
	 * getChannelId and getMainChannelId both return this same value.
	 */
	private static final int CHANNEL_ID = 9;
	/**
	 * Set only in onLoginImpl. The login listener uses it directly for codes 1, 2, 3 and 6, so a
	 * login must have been started through onLoginImpl before those codes arrive.
	 */
	private IChannelLogin mChannelLogin;
	/**
	 * Set in onLogoutImpl and never cleared, and it may be null. When it is null, logout events
	 * (codes 5 and 6) fall back to onesdkChannelLogoutSuccess.
	 */
	private IChannelLogout mChannelLogout;
	/**
	 * These five float view fields are written only in initFloatViewParams, and each value is also
	 * passed to EvdavanPlatform there.
	 */
	private int mFloatLocation;
	private boolean mCanAdsorbMove;
	private float mDirectionY;
	private boolean mUseSmallFloatView;
	private boolean mFloatViewMenuHorizontal;
	/**
	 * Holds the first listener from the most recent evdavan_startScanCode call or registry
	 * broadcast-callback function. Each such call replaces it, and mReceiver reads it.
	 */
	private IOneSDKListener mOneSDKListener;

	/**
	 * Stays null until onCreate runs, and every lifecycle and float view call passes it to
	 * EvdavanPlatform.
	 */
	private String mCurrentActivityInstanceMark;

	/**
	 * Every key read here must exist in the init config, because each get result is used without a
	 * check. The map is also stored in a static registry field, so registry functions see this
	 * same config.
	 */
	private void initFloatViewParams() {

		HashMap<String, Param> initParams = getInitConfig();
		SupportFunctionRegistry.sInitParams = initParams;

        // Debug mode follows the OneSDK API's debug flag rather than any init config key.
        EvdavanPlatform.getInstance().setDebugMode(getActivity(), OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkIsDebug());


		mFloatLocation = initParams.get("floatLocation").getIntValue();
		// A floatLocation of 0 puts the float view on the left. Any other value, for example 1 or
		// 2, puts it on the right.
		if (mFloatLocation == 0) {
			EvdavanPlatform.getInstance().setDirection(AbstractFloatView.Direction.LEFT);
		} else {
			EvdavanPlatform.getInstance().setDirection(AbstractFloatView.Direction.RIGHT);

		}
		mCanAdsorbMove = initParams.get("canAdsorbMove").getBooleanValue();
		EvdavanPlatform.getInstance().setCanAdsorbMove(mCanAdsorbMove);

		// Full screen is always set to true, whatever the config holds.
		EvdavanPlatform.getInstance().setFullScreen(getActivity(), true);

		mDirectionY = initParams.get("floatLocationY").getFloatValue();
		EvdavanPlatform.getInstance().setDirectionY(mDirectionY);

		mUseSmallFloatView = initParams.get("useSmallFloatView").getBooleanValue();
		EvdavanPlatform.getInstance().setUseSmallFloatView(mUseSmallFloatView);

		mFloatViewMenuHorizontal = initParams.get("floatViewMenuHorizontal").getBooleanValue();
		EvdavanPlatform.getInstance().setFloatViewMenuHorizontal(getActivity(), mFloatViewMenuHorizontal);
	}

	@Override
	public String getChannelVersion() {
		return CHANNEL_VERSION;
	}

	@Override
	public int getChannelId() {
		return CHANNEL_ID;
	}

	@Override
	public String getChannelName() {
		return CHANNEL_NAME;
	}

	@Override
	public ConfigReader getConfigReader() {
		return new OneSDKChannelConfigReader(getActivity());
	}


	/**
	 * Reads evdavan_appId as an int and evdavan_appKey as a string. The init result arrives later
	 * through OnInitListener. The wifi lock is set as soon as initAppInfo returns, without waiting
	 * for that callback, so the final log line does not mean init succeeded.
	 */
	private void initEvdavanApp(final IChannelInit iChannelInit) {
		HashMap<String, Param> initParams = getInitConfig();

		int appID = initParams.get("evdavan_appId").getIntValue();
		String appKey = initParams.get("evdavan_appKey").getStringValue();

		EvdavanPlatform.getInstance().initAppInfo(getActivity(), appID, appKey, new EvdavanPlatform.OnInitListener() {
			@Override
			public void initFinished(int code) {
				// INIT_FAILED passes the code to the fail callback as a string and then finishes
				// the activity. A code that is neither constant reaches no iChannelInit callback.
				switch (code) {
					case EvdavanPlatform.INIT_FAILED:
						iChannelInit.onChannelInitFail(String.valueOf(code));
						getActivity().finish();
						break;
					case EvdavanPlatform.INIT_SUCCESS:
						LogUtil.d(TAG, "init evdavan Succeed");
						iChannelInit.onChannelInitSucceed();
						break;
				}
			}
		});
		boolean openWifiPowerLock = initParams.get("openWifiLock").getBooleanValue();
		EvdavanPlatform.getInstance().setOpenWifiPowerLock(getActivity(), openWifiPowerLock);


		LogUtil.d(TAG, "init initSucceed init ok");
	}

	/**
	 * A loginType other than 0, 2 or 4 starts no login, and then no callback ever reaches
	 * mChannelLogin.
	 */
	private void evdavanLogin(final Activity activity) {

		int loginType = getLoginConfig().get("loginType").getIntValue();
		LogUtil.d(TAG, "loginType:" + loginType);
		// 0: all login ways, 2: Evdavan account only, 4: WeChat login
		switch (loginType) {
			case 0:
				EvdavanPlatform.getInstance().loginForGame(activity, mOnLoginListener);
				break;
			case 2:
				EvdavanPlatform.getInstance().doEvdavanLogin(activity, mOnLoginListener);
				break;
			case 4:
				EvdavanPlatform.getInstance().doThirdLogin(activity, ThirdPlatform.WEIXIN,
						mOnLoginListener);
				break;
		}

	}

	/**
	 * A single listener receives login, logout and account switch results from EvdavanPlatform. It
	 * routes each one to mChannelLogin, mChannelLogout or the base class logout handler.
	 */
	private EvdavanPlatform.OnLoginListener mOnLoginListener = new EvdavanPlatform.OnLoginListener() {
		@Override
		public void finishLoginProgress(int code) {
			switch (code) {
				case 1:
					// The channel login is reported first. The OneSDK server login with the Evdavan
					// uid and token follows, and its result is reported separately.
					mChannelLogin.onCommonChannelLoginSucceed();
					onEvdavanLoginSucceed();
					break;
				case 2:
					// The platform code 2 is also reported as the error number.
					mChannelLogin.onCommonChannelLoginFail(2, "PLATFORM_LOGIN_FAIL");
					LogUtil.d(TAG, " loginFailed PLATFORM_LOGIN_FAIL");
					break;

				case 3:
					LogUtil.d(TAG, "loginCancelled PLATFORM_LOGIN_CANCEL");
					mChannelLogin.onCommonChannelLoginCancelled();
					break;

				case 4:
					LogUtil.d(TAG, "PLATFORM_HIDDEN");
					// Code 4 only queries the login status. The framework receives no callback for
					// it.
					EvdavanPlatform.getInstance().getLoginStatus(getActivity());
					break;
				case 5:
					LogUtil.d(TAG, "PLATFORM_LOGOUT");
					// A logout that arrives without onLogoutImpl having stored a callback goes to
					// onesdkChannelLogoutSuccess instead.
					if (mChannelLogout != null) {
						mChannelLogout.onChannelLogoutSucceed();
					} else {

						onesdkChannelLogoutSuccess();
					}
					break;

				// account switched: log out the old one, then log in the new one
				case 6:
					// The logout is reported before the new login, so the framework sees the old
					// account leave first. Because mChannelLogout is never cleared, a later switch
					// reports to the same callback again.
					if (mChannelLogout != null) {
						mChannelLogout.onChannelLogoutSucceed();
					} else {

						onesdkChannelLogoutSuccess();
					}
					mChannelLogin.onCommonChannelLoginSucceed();
					onEvdavanLoginSucceed();
					break;

				default:

					// Unlisted codes are only logged, and no callback is made for them.
					LogUtil.d(TAG, "PLATFORM_LOGIN_ERROR_CODE: " + code);

					break;
			}

		}


		// The uid and token are read from the account Evdavan holds right after its login callback,
		// and then exchanged for a OneSDK login.
		private void onEvdavanLoginSucceed() {
			// The current account is read twice, once for each value, and both reads expect an
			// account to exist after code 1 or 6.
			int uid = (int) EvdavanPlatform.getInstance().getCurrentAccount(getActivity()).getUserId();
			String token = EvdavanPlatform.getInstance().getCurrentAccount(getActivity()).getToken();
			LogUtil.d(TAG, "onEvdavanLoginSucceed uid:" + uid);

			CommonLoginParams loginParams = new CommonLoginParams();
			// The uid is sent as its decimal string, so 12345 becomes "12345".
			loginParams.setChannelUid(String.valueOf(uid));
			loginParams.setChannelToken(token);
			// The loginOneSDK result comes back through this callback and is forwarded to
			// mChannelLogin as the OneSDK login outcome, separate from the earlier channel login
			// report.
			loginOneSDK(getActivity(), loginParams, new IOneSDKChannelLogin() {
				@Override
				public void onOneSDKChannelLoginSucceed(String msg) {
					LogUtil.d(TAG, "login evdavan succeed, msg:" + msg);
                    EvdavanPlatform.getInstance().getCurrentAccount(getActivity());

					mChannelLogin.onOneSDKLoginSucceed();
				}

				@Override
				public void onOneSDKChannelLoginFailed(int errcode, String msg) {
					LogUtil.d(TAG, "login evdavan failed, msg:" + msg);
					// The error code and message from the OneSDK login are passed through
					// unchanged.
					mChannelLogin.onOneSDKLoginFail(errcode, msg);
				}
			});
		}
	};

	/**
	 * Handles two broadcast actions. Both phone success cases send 0 with the account's phone
	 * number, verification failure sends -1 with a message, and PC login success sends 0 with
	 * "success". Each event is dropped when no listener has been kept.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST.equals(intent
					.getAction())) {
				// 1: phone bound, 2: verification succeeded, 3: verification failed
				switch (intent.getIntExtra(
						EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY, -1)) {
					case EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_BIND_SUCCESS:
						// The phone number is read from the current account at the moment the
						// broadcast arrives.
						LogUtil.d(TAG, "手机绑定更新，绑定号码为：" + EvdavanPlatform.getInstance().getCurrentAccount(context).getPhone());
						if (mOneSDKListener != null) {
							mOneSDKListener.onOneSDKListenerCallBack(0, EvdavanPlatform.getInstance().getCurrentAccount(context).getPhone());
						}
						break;
					case EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_SUCCESS:

						LogUtil.d(TAG, "手机验证成功");
						if (mOneSDKListener != null) {
							mOneSDKListener.onOneSDKListenerCallBack(0, EvdavanPlatform.getInstance().getCurrentAccount(context).getPhone());
						}
						break;
					case EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_FAIL:
						LogUtil.d(TAG, "手机验证失败");
						if (mOneSDKListener != null) {
							mOneSDKListener.onOneSDKListenerCallBack(-1, "手机验证失败");
						}
						break;
				}
			} else if (EvdavanPlatform.ACTION_PC_LOIGN_SUCCESS_BROADCAST.equals(intent
					.getAction())) {
				if (mOneSDKListener != null) {
					mOneSDKListener.onOneSDKListenerCallBack(0, "success");
				}
			}
		}
	};

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs this
	 * channel.
	 */
	private Handler mHandler = new Handler();


	/**
	 * submitCreateRoleUserinfo, submitEnterServerUserinfo and submitLevelUpUserinfo send the same
	 * four role and zone fields to setRoleAndServer and differ only in their log text. Each runs
	 * the completion callback before logging.
	 */
	@Override
	protected void submitCreateRoleUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
		EvdavanPlatform.getInstance().setRoleAndServer(getActivity(), oneSDKUserInfo.getRoleId(), oneSDKUserInfo.getRoleName(), oneSDKUserInfo.getZoneId(), oneSDKUserInfo.getZoneName());
		iCompleteCallback.onComplete();
		LogUtil.d(TAG, "创建角色");
		printUserInfo(oneSDKUserInfo);
	}

	@Override
	protected void submitEnterServerUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
		EvdavanPlatform.getInstance().setRoleAndServer(getActivity(), oneSDKUserInfo.getRoleId(), oneSDKUserInfo.getRoleName(), oneSDKUserInfo.getZoneId(), oneSDKUserInfo.getZoneName());
		iCompleteCallback.onComplete();
		LogUtil.d(TAG, "角色进入服务器");
		printUserInfo(oneSDKUserInfo);
	}

	@Override
	protected void submitLevelUpUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
		EvdavanPlatform.getInstance().setRoleAndServer(getActivity(), oneSDKUserInfo.getRoleId(), oneSDKUserInfo.getRoleName(), oneSDKUserInfo.getZoneId(), oneSDKUserInfo.getZoneName());
		iCompleteCallback.onComplete();
		LogUtil.d(TAG, "角色升级");
		printUserInfo(oneSDKUserInfo);
	}

	private void printUserInfo(OneSDKUserInfo oneSDKUserInfo) {
		StringBuffer roleInfo = new StringBuffer();
		// Builds one "key:value" line per field, separated by newlines, with no trailing newline
		// after zoneName.
		roleInfo.append("roleId:").append(oneSDKUserInfo.getRoleId()).append("\n").append("roleName:").append(oneSDKUserInfo.getRoleName()).append("\n").append("roleCreateTime:").append(oneSDKUserInfo.getRoleCreateTime()).append("\n").append("lv:").append(oneSDKUserInfo.getLv()).append("\n").append("vip:").append(oneSDKUserInfo.getVip()).append("\n").append("balance:").append(oneSDKUserInfo.getBalance()).append("\n").append("partyName(帮会):").append(oneSDKUserInfo.getPartyName()).append("\n").append("zoneid(区服id):").append(oneSDKUserInfo.getZoneId()).append("\n").append("zoneName(区服name):").append(oneSDKUserInfo.getZoneName());
		LogUtil.d(TAG, roleInfo.toString());
	}


	/**
	 * The init result reaches iChannelInit later, from the initAppInfo callback inside
	 * initEvdavanApp.
	 */
	@Override
	public void onInitImpl(IChannelInit iChannelInit) {
		Log.i(TAG, "onInitImpl: 0000000000000000");
		// Float view settings go to EvdavanPlatform before initAppInfo.
		initFloatViewParams();
		initEvdavanApp(iChannelInit);
	}


	@Override
	public void onLoginImpl(IChannelLogin iChannelLogin) {
		// The callback is stored before login starts so that mOnLoginListener can report to it. A
		// second call replaces it.
		mChannelLogin = iChannelLogin;
		evdavanLogin(getActivity());
	}


	@Override
	public void onPayImpl(OneSDKOrderParams oneSDKOrderParams, String orderParamsJsonStr, IChannelPay iChannelPay) {


		evdavanPay(oneSDKOrderParams, orderParamsJsonStr, iChannelPay);
	}

	private void evdavanPay(OneSDKOrderParams oneSDKOrderParams, String orderParamsJsonStr,
						  final IChannelPay iChannelPay) {

        // The OneSDK user id is compared with the Evdavan account's user id before any order is
        // sent.
        String oneUserId = initOneSDKDevFacade().getAccount().getUserId();
        Account account = EvdavanPlatform.getInstance().getCurrentAccount(getActivity());
        // refuse payment when the Evdavan account differs from the OneSDK account
        if (account != null && !oneUserId.replace("9_", "").equals(String.valueOf(account.getUserId()))) {
            // On a mismatch only a toast is shown, and iChannelPay receives no callback on this
            // path.
            Toast.makeText(getActivity(), "系统检测到您的账号存在异常，无法进行储值，请您退出游戏重新登录，然后在继续游戏", Toast.LENGTH_LONG).show();
        } else {
            final EvdavanOrder evdavanOrder = getEvdavanOrder(oneSDKOrderParams, orderParamsJsonStr);
            // getEvdavanOrder sets no order number. It is set here from getOneSDKOrderId.
            evdavanOrder.setOrderNo(getOneSDKOrderId());

            EvdavanPlatform.getInstance().payment(getActivity(), evdavanOrder,
                    new EvdavanPlatform.OnPayProcessListener() {

                        @Override
                        public void finishPayProcess(int code) {

                            // Only code 2 reports success. Codes 1 and 3 fail with their own code
                            // as the error number. Code 0 (an order placed, its payment not known)
                            // and any unlisted code are reported as unknown.
                            switch (code) {
                                case 0:
                                    iChannelPay.onCommonChannelPayUnknow("下单成功");
                                    LogUtil.d(TAG, "下单成功");
                                    break;
                                case -1:
                                    LogUtil.d(TAG, "支付取消");
                                    iChannelPay.onCommonChannelPayCancelled();
                                    break;
                                case 1:

                                    iChannelPay.onCommonChannelPayFail(1, "PLATFORM_ORDER_FAIL");
                                    LogUtil.d(TAG, "下单失败");
                                    break;
                                case 2:
                                    iChannelPay.onCommonChannelPaySucceed();
                                    LogUtil.d(TAG, "支付成功");
                                    break;
                                case 3:
                                    iChannelPay.onCommonChannelPayFail(3, "PLATFORM_ORDER_PAY_FAIL");
                                    LogUtil.d(TAG, "支付失败");
                                    break;
                                default:
                                    iChannelPay.onCommonChannelPayUnknow("error code: " + code);
                                    LogUtil.d(TAG, "error code: " + code);
                                    break;
                            }
                        }
                    });
        }
	}

	/**
	 * Always copies the price, description, server id and product name. Product id, count and
	 * verify sign are set only for an iOS QR code account. Here ext is the order JSON string
	 * passed down from onPayImpl.
	 */
	private EvdavanOrder getEvdavanOrder(OneSDKOrderParams oneSDKOrderParams, String ext) {
		EvdavanOrder order = new EvdavanOrder();
		order.setPrice(oneSDKOrderParams.getPrice());
		order.setDescription(oneSDKOrderParams.getProductDesc());
		order.setServerId(oneSDKOrderParams.getServerId());
		order.setGoodInfo(oneSDKOrderParams.getProductName());

		// an iOS account, logged in through a simulator via QR code
		if (EvdavanPlatform.getInstance().getQRCodeAccountPlatform(getActivity()) == EvdavanPlatform.QR_CODE_ACCOUNT_PLATFORM_IOS) {
			order.setGoodId(oneSDKOrderParams.getProductId());
			order.setGoodNum(oneSDKOrderParams.getProductCount());
			// A missing or unparsable ext, or no "evdavanPurchaseToken" key, only logs. The order is
			// still sent without a verify sign.
			try {
				JSONObject jsonObject = new JSONObject(ext);
				String verifySign = jsonObject.getString("evdavanPurchaseToken");
				order.setVerifySign(verifySign);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return order;
	}

	@Override
	public void onCreate(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
		// A fresh mark is made for each activity instance and passed to every Evdavan lifecycle and
		// float view call, so it must be set here before onResume, onPause and the others run.
		mCurrentActivityInstanceMark = "" + System.currentTimeMillis();
		LogUtil.d(TAG, "mCurrentActivityInstanceMark:" + mCurrentActivityInstanceMark);
		// The receiver is registered before Evdavan's onCreate, so phone and PC login broadcasts
		// sent during its setup are not missed. It is unregistered in onDestroy and onRelease.
		EvdavanPlatform.registerReceiver(getActivity(), mReceiver, new String[]{
				EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST,
				EvdavanPlatform.ACTION_PC_LOIGN_SUCCESS_BROADCAST,
		});
		// Evdavan's onCreate receives only the mark, and the base class onCreate runs after it.
		EvdavanPlatform.getInstance().onCreate(mCurrentActivityInstanceMark);
		super.onCreate(savedInstanceState, completeCallBack);
	}

	/**
	 * onResume, onRestart, onAttachedToWindow and onPause each forward the current mark to
	 * EvdavanPlatform before the base class runs.
	 */
	@Override
	public void onResume(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
		EvdavanPlatform.getInstance().onResume(getActivity(), mCurrentActivityInstanceMark);
		super.onResume(completeCallBack);

	}

	@Override
	public void onRestart(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
		EvdavanPlatform.getInstance().onRestart(getActivity(), mCurrentActivityInstanceMark);
		super.onRestart(completeCallBack);

	}

	@Override
	public void onAttachedToWindow(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
		EvdavanPlatform.getInstance().onAttachedToWindow(getActivity(), mCurrentActivityInstanceMark);
		super.onAttachedToWindow(completeCallBack);

	}

	@Override
	public void onPause(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
		EvdavanPlatform.getInstance().onPause(getActivity(), mCurrentActivityInstanceMark);
		super.onPause(completeCallBack);

	}

	/**
	 * The receiver is dropped before Evdavan's onDestroy, the reverse of the order in onCreate.
	 */
	@Override
	public void onDestroy(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
		EvdavanPlatform.unRegisterReceiver(getActivity(), mReceiver);
		EvdavanPlatform.getInstance().onDestroy(mCurrentActivityInstanceMark);
		super.onDestroy(completeCallBack);

	}

	@Override
	protected String getLoginSchemeVersion() {
		return LOGIN_SCHEME_VERSION;
	}

	/**
	 * Only the back key reports through exitCallBack. Because it returns false for every key, the
	 * event is never marked as handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback exitCallBack) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitCallBack.onGameHasExitView();
		}


		return false;
	}

	@Override
	public void onRelease(IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
		EvdavanPlatform.unRegisterReceiver(getActivity(), mReceiver);
		super.onRelease(iCompleteCallBack);
	}

	/**
	 * onActivityResult and onRequestPermissionsResult only forward to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {

		super.onActivityResult(requestCode, resultCode, data, iCompleteCallBack);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults, iCompleteCallBack);
	}


	/**
	 * canIdentification is always true. The other fields are set only when a current account
	 * exists, so with no account the object keeps its defaults.
	 */
	@Override
	protected OneSDKIdentification getChannelIdentification() {
		OneSDKIdentification oneSDKIdentification = new OneSDKIdentification();
		oneSDKIdentification.setCanIdentification(true);

		Account account = EvdavanPlatform.getInstance().getCurrentAccount(getActivity());
		if (account != null) {
			// The identification flag comes from the platform call, not from the account object.
			oneSDKIdentification.setHasIdentification(EvdavanPlatform.getInstance().isHasIdentification(getActivity()));
			oneSDKIdentification.setAge(account.getRealNameAge());
			OneSDKIdentification.Sex sex;
			// Sex 1 maps to MALE and 2 to FEMALE. Both 0 and any unlisted value, for example 3,
			// map to UNKNOWN.
			switch (account.getRealNameSex()) {
				case 0:
					sex = OneSDKIdentification.Sex.UNKNOWN;
					break;
				case 1:
					sex = OneSDKIdentification.Sex.MALE;
					break;
				case 2:
					sex = OneSDKIdentification.Sex.FEMALE;
					break;
				default:
					sex = OneSDKIdentification.Sex.UNKNOWN;
					break;
			}
			oneSDKIdentification.setSex(sex);

			OneSDKIdentification.CitizenType citizenType;
			// Civic type 1 maps to MAINLAND and 2 to OVERSEAS. Both 0 and any unlisted value map
			// to UNIDENTIFICATION.
			switch (account.getRealNameCivicType()) {
				case 0:
					citizenType = OneSDKIdentification.CitizenType.UNIDENTIFICATION;
					break;
				case 1:
					citizenType = OneSDKIdentification.CitizenType.MAINLAND;
					break;
				case 2:
					citizenType = OneSDKIdentification.CitizenType.OVERSEAS;
					break;
				default:
					citizenType = OneSDKIdentification.CitizenType.UNIDENTIFICATION;
					break;
			}
			oneSDKIdentification.setCitizenType(citizenType);

		}

		return oneSDKIdentification;
	}


	@Deprecated
	@Override
	public void commonCallFunction(final String className, final String function, Class[] classes, final OneSDKParam onesdkParam, final IOneSDKListener... listeners) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callFunctions(function, onesdkParam, listeners);
			}
		});
	}

	@Override
	public void commonCallFunction(final String function, final OneSDKParam onesdkParam, final IOneSDKListener... listeners) {
		// runOnUiThread runs the work at once when already on the UI thread, and otherwise queues
		// it there.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callFunctions(function, onesdkParam, listeners);
			}
		});

	}

	/**
	 * Seven names are handled directly here, and every other name goes to SupportFunctionRegistry.
	 * The function name must not be null, because equals is called on it.
	 */
	private void callFunctions(String function, OneSDKParam onesdkParam, IOneSDKListener... listeners) {
		LogUtil.v(TAG, "callFunctions: " + function + " OneSDKParam:" + onesdkParam);

		if (function.equals("evdavan_startScanCode")) {

			EvdavanPlatform.getInstance().startScanCode(getActivity());
			if (listeners != null && listeners.length > 0) {
				// Only the first listener is kept, so that mReceiver can report later broadcasts
				// to it. Any further listeners are ignored.
				mOneSDKListener = listeners[0];
			}
		} else if (function.equals("evdavan_hideFloatView")) {
			// Hiding and showing are posted to mHandler, so each change runs in a later message on
			// that handler's looper. It reads whichever mark is current at that point.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EvdavanPlatform.getInstance().setHideFloatView(getActivity(), mCurrentActivityInstanceMark, true);
				}
			});
		} else if (function.equals("evdavan_showFloatView")) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EvdavanPlatform.getInstance().setHideFloatView(getActivity(), mCurrentActivityInstanceMark, false);
				}
			});

		} else if (function.equals("evdavan_startAccountHome")) {

			EvdavanPlatform.getInstance().startAccountHome(getActivity());
		} else if (function.equals("evdavan_startAccountForum")) {

			EvdavanPlatform.getInstance().startAccountForum(getActivity());
		} else if (function.equals("evdavan_startCustomerForum")) {
			EvdavanPlatform.getInstance().startCustomerForum(getActivity());
		} else if (function.equals("evdavan_startCustomer")) {
			EvdavanPlatform.getInstance().startCustomer(getActivity());
		} else {
			// For registry functions, a listener is kept only when the registry reports the
			// function as a broadcast callback. The call to invokeFunction still receives all
			// listeners.
			if (SupportFunctionRegistry.isBroadcastCallbackFunction(function) && listeners != null && listeners.length > 0) {
				mOneSDKListener = listeners[0];
			}
			SupportFunctionRegistry.invokeFunction(getActivity(), function, onesdkParam, listeners);
		}
	}

	@Override
	@Deprecated
	public boolean commonIsSupportFunction(String className, String function) {
		return commonIsSupportFunction(function);
	}

	/**
	 * The seven names checked here must match those dispatched in callFunctions. Any other name is
	 * decided by the registry.
	 */
	@Override
	public boolean commonIsSupportFunction(String function) {
		if (function.equals("evdavan_startScanCode") || function.equals("evdavan_hideFloatView") || function.equals("evdavan_showFloatView")
				|| function.equals("evdavan_startAccountHome") || function.equals("evdavan_startAccountForum") || function.equals("evdavan_startCustomerForum")
				|| function.equals("evdavan_startCustomer")) {
			return true;
		} else {
			return SupportFunctionRegistry.isSupportFunction(function);
		}
	}

	@Override
	public void onLogoutImpl(IChannelLogout iChannelLogout) {
		// The callback may be null. The logout result arrives later through mOnLoginListener as
		// code 5.
		this.mChannelLogout = iChannelLogout;
		if (iChannelLogout == null) {
			LogUtil.d(TAG, "iChannelLogout is null ");
		} else {
			LogUtil.d(TAG, "iChannelLogout is not  null ");
		}
		EvdavanPlatform.getInstance().logoutAccount(getActivity());
	}

	@Override
	public int getMainChannelId() {
		return CHANNEL_ID;
	}

	/**
	 * Builds CommonOrderParams from the order number, price, server id, product id, product name
	 * and ext. For an iOS QR code account, it also marks the order as a simulator login and adds
	 * the role id and the current account's token, which requires a current account to exist.
	 */
	@Override
	public BaseOrderParams onPayInit(OneSDKOrderParams oneSDKOrderParams) {
		CommonOrderParams commonOrderParams = new CommonOrderParams(oneSDKOrderParams.getOrderNum(),
				oneSDKOrderParams.getPrice(), oneSDKOrderParams.getServerId(), oneSDKOrderParams.getProductId(),
				oneSDKOrderParams.getProductName(), oneSDKOrderParams.getExt());
		// This must match the platform test in getEvdavanOrder so both order paths treat a simulator
		// login the same way.
		if (EvdavanPlatform.getInstance().getQRCodeAccountPlatform(getActivity()) == EvdavanPlatform.QR_CODE_ACCOUNT_PLATFORM_IOS) {
			commonOrderParams.setSimulatorLogin(true);
			commonOrderParams.setRoleId(oneSDKOrderParams.getRoleId());
			String token = EvdavanPlatform.getInstance().getCurrentAccount(getActivity()).getToken();
			commonOrderParams.setChannelToken(token);
		}
		return commonOrderParams;
	}
}
