/*
 * Public facade of the SDK: it holds constants for login ways, init status, QR login platforms and
 * phone-binding broadcasts, plus the listener interfaces a game implements. Each API call is
 * forwarded to one of three implementations, app, common or system, each created on first use and
 * wrapped in a reflective proxy that passes calls through unchanged. A few methods check their
 * arguments first and throw IllegalArgumentException before anything is forwarded. Two static
 * helpers register and unregister receivers with LocalBroadcastManager, for actions such as the
 * phone-binding and PC login broadcasts declared here.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.UserAuthInfo;
import com.evdavan.sdk.bean.UserAuthResult;
import com.evdavan.sdk.game.GameAppApi;
import com.evdavan.sdk.game.GameAppImpl;
import com.evdavan.sdk.game.GameCommonApi;
import com.evdavan.sdk.game.GameCommonImpl;
import com.evdavan.sdk.game.GameSystemApi;
import com.evdavan.sdk.game.GameSystemImpl;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.lite.params.AuthType;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Implements all three API interfaces itself and satisfies each method by forwarding to the
 * matching implementation proxy, so callers need only this one object.
 */
public final class EvdavanPlatform implements Proguard, GameAppApi, GameCommonApi, GameSystemApi {

    /**
     * 正常登陆时返回的loginWay.
     */
    public static final short NORMAL_LOGIN = 0;
    /**
     * 老虎账号快速登录时返回的loginWay.
     */
    public static final short EVDAVAN_LOGIN_UNIQUE = 1;
    /**
     * 玩美账号快速登录时返回的loginWay.
     */
    public static final short WANMEI_LOGIN_UNIQUE = 2;
    /**
     * 第三方快速登录时返回的loginWay.
     */
    public static final short THIRD_LOGIN_UNIQUE = 4;

    /**
     * 初始化成功.
     */
    public static final short INIT_SUCCESS = 0;
    /**
     * 初始化失败.
     */
    public static final short INIT_FAILED = -1;
    /**
     * 初始化错误.
     */
    public static final short INIT_ERROR = -2;

    /** 二维码登录时，账号所在的移动设备为 Android */
    public static final short QR_CODE_ACCOUNT_PLATFORM_ANDROID = 1;
    /** 二维码登录时，账号所在的移动设备为 IOS */
    public static final short QR_CODE_ACCOUNT_PLATFORM_IOS = 3;

    /**
     * Receivers match actions by exact string, so senders and receivers should both use these
     * constants rather than retyped text.
     */
    public static final String ACTION_BIND_OR_VERIFY_PHONE_BROADCAST = "evdavan.intent.action.BIND_OR_VERIFY_PHONE";
    public static final String ACTION_PC_LOIGN_SUCCESS_BROADCAST = "evdavan.intent.action.PCLOIGN_SUCCESS";

    /** 发送绑定手机/验证手机结果广播时，传递结果的参数 key */
    public static final String BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY = "bind_or_verify_phone";
    /** 绑定手机成功，传递给广播的参数 value */
    public static final int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_BIND_SUCCESS = 1;
    /** 验证手机成功，传递给广播的参数 value */
    public static final int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_SUCCESS = 2;
    /** 验证手机失败，传递给广播的参数 value */
    public static final int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_FAIL = 3;

    //绑定QQ
    public static final short BIND_QQ = 0;
    //绑定微博
    public static final short BIND_SINA = 2;


    /**
     * Created when the class loads; the private constructor keeps this the only instance, and it
     * owns the three cached proxies below.
     */
    private static final EvdavanPlatform INSTANCE = new EvdavanPlatform();

    private EvdavanPlatform() {
    }

    public static EvdavanPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a dynamic proxy that forwards every call unchanged to target. getInterfaces() lists
     * only interfaces the class declares itself, so each implementation must declare its API
     * interface directly. Otherwise the cast in the getters below fails. An exception thrown by
     * target is unwrapped from its InvocationTargetException, so callers receive it as thrown.
     */
    private Object initProxy(final Object target) {
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    // args is null for methods with no parameters, which Method.invoke treats as
                    // no arguments.
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        });
    }

    /**
     * Holds the proxy around GameAppImpl, not the implementation itself; filled by getGameAppImpl
     * on first use.
     */
    private GameAppApi mGameAppImpl;

    /**
     * The first call creates the implementation and wraps it with initProxy; later calls return
     * the cached proxy. The other two getters follow the same pattern.
     */
    private GameAppApi getGameAppImpl() {
        if (mGameAppImpl == null) {
            mGameAppImpl = (GameAppApi) initProxy(new GameAppImpl());
        }
        return mGameAppImpl;
    }

    /**
     * Holds the proxy around GameSystemImpl, which serves the float view, screen, debug, lifecycle
     * and device-id calls.
     */
    private GameSystemApi mGameSystemImpl;

    private GameSystemApi getGameSystemImpl() {
        if (mGameSystemImpl == null) {
            mGameSystemImpl = (GameSystemApi) initProxy(new GameSystemImpl());
        }
        return mGameSystemImpl;
    }

    /**
     * Holds the proxy around GameCommonImpl, which serves account, login, payment, QR code and
     * identification calls.
     */
    private GameCommonApi mGameCommonImpl;

    private GameCommonApi getGameCommonImpl() {
        if (mGameCommonImpl == null) {
            mGameCommonImpl = (GameCommonApi) initProxy(new GameCommonImpl());
        }
        return mGameCommonImpl;
    }

    @Override
    public void initAppInfo(Activity currentActivity, int appId,
                            String appKey, OnInitListener initListener) {

        // Only the activity and listener are checked; appKey and appId are passed on as given.
        if (currentActivity == null || initListener == null) {
            throw new IllegalArgumentException("Context and OnInitListener and currentActivity all can't be null！");
        }

        getGameAppImpl().initAppInfo(currentActivity, appId, appKey, initListener);
    }

    @Override
    public int getChannelId(Context context) {
        return getGameAppImpl().getChannelId(context);
    }

    @Override
    public void openUserTerms(Context context, OnUserTermsActionListener onUserTermsActionListener) {
        getGameAppImpl().openUserTerms(context, onUserTermsActionListener);
    }

    @Override
    public void customUIThemeEnable(boolean enable) {
        getGameAppImpl().customUIThemeEnable(enable);
    }

    @Override
    public void setApplication(Application application) {
        getGameAppImpl().setApplication(application);
    }

    @Override
    public synchronized Account getCurrentAccount(Context context) {
        return getGameCommonImpl().getCurrentAccount(context);
    }

    @Override
    public synchronized int getLoginStatus(Context context) {
        return getGameCommonImpl().getLoginStatus(context);
    }

    @Override
    public void setLoginListener(OnLoginListener loginListener) {
        getGameCommonImpl().setLoginListener(loginListener);
    }

    @Override
    public void setOnRegisterSuccessListener(OnRegisterSuccessListener registerListener) {
        getGameCommonImpl().setOnRegisterSuccessListener(registerListener);
    }

    /**
     * The four loginForGame overloads differ only in whether a listener and an auto-login flag are
     * supplied; all are forwarded unchanged, so defaults for the missing values are chosen by the
     * common implementation.
     */
    @Override
    public void loginForGame(Context context) {
        getGameCommonImpl().loginForGame(context);
    }

    @Override
    public void loginForGame(Context context, boolean isAutoLogin) {
        getGameCommonImpl().loginForGame(context, isAutoLogin);
    }

    @Override
    public void loginForGame(Context context, OnLoginListener loginListener) {
        getGameCommonImpl().loginForGame(context, loginListener);
    }

    @Override
    public void loginForGame(Context context,
                             OnLoginListener loginListener, boolean isAutoLogin) {
        getGameCommonImpl().loginForGame(context, loginListener, isAutoLogin);
    }

    @Override
    public void logoutAccount(Context context) {
        getGameCommonImpl().logoutAccount(context);
    }

    @Override
    public void startAccountHome(Context context) {
        getGameCommonImpl().startAccountHome(context);
    }

    @Override
    public void startAccountManage(Context context) {
        getGameCommonImpl().startAccountManage(context);
    }

    @Override
    public void startChangePassword(Context context) {
        getGameCommonImpl().startChangePassword(context);
    }

    @Override
    public void startAccountForum(Context context) {
        getGameCommonImpl().startAccountForum(context);
    }

    @Override
    public void startCustomerForum(Context context) {
        getGameCommonImpl().startCustomerForum(context);
    }

    @Override
    public void startCustomer(Context context) {
        getGameCommonImpl().startCustomer(context);
    }

    /**
     * Progress of the payment is reported back through OnPayProcessListener.finishPayProcess.
     */
    @Override
    public void payment(Context context, EvdavanOrder order, OnPayProcessListener onPayProcessListener) {
        getGameCommonImpl().payment(context, order, onPayProcessListener);
    }

    @Override
    public void setQRCodePayMode(Context context, boolean isQRCodePayMode) {
        getGameCommonImpl().setQRCodePayMode(context, isQRCodePayMode);
    }

    @Override
    public void openPolicyOnWebView(Context context, String url) {
        getGameCommonImpl().openPolicyOnWebView(context, url);
    }

    @Override
    public void setSimulatorLogin(Context context, boolean isSimulatorLogin) {
        getGameCommonImpl().setSimulatorLogin(context, isSimulatorLogin);
    }

    @Override
    public boolean isSimulatorLogin(Context context) {
        return getGameCommonImpl().isSimulatorLogin(context);
    }

    @Override
    public int getQRCodeAccountPlatform(Context context) {
        return getGameCommonImpl().getQRCodeAccountPlatform(context);
    }

    @Override
    public void loadBigRState(Context context, OnBigRQueryStateListener onBigRQueryStateListener) {
        getGameCommonImpl().loadBigRState(context, onBigRQueryStateListener);
    }

    @Override
    public void showBigRService(Context context) {
        getGameCommonImpl().showBigRService(context);
    }

    @Override
    public String showWmPassport(Context context) {
        return getGameCommonImpl().showWmPassport(context);
    }

    @Override
    public void gameBindWmPassport(Context context, OnBindWmPassportListener onBindWmPassportListener) {
        getGameCommonImpl().gameBindWmPassport(context, onBindWmPassportListener);
    }

    @Override
    public void setCloudGameMode(boolean isCloudGameMode) {
        getGameCommonImpl().setCloudGameMode(isCloudGameMode);
    }

    /**
     * The two authAccount overloads differ by the qrCodeValue argument; both report through
     * OnAuthListener.
     */
    @Override
    public void authAccount(Context context, AuthType authType, OnAuthListener onAuthListener) {
        getGameCommonImpl().authAccount(context, authType, onAuthListener);
    }

    @Override
    public void authAccount(Context context, AuthType authType, String qrCodeValue, OnAuthListener onAuthListener) {
        getGameCommonImpl().authAccount(context, authType, qrCodeValue, onAuthListener);
    }

    @Override
    public void queryAuthResult(Context context, String qrCodeValue, OnQueryAuthResultListener onQueryAuthResultListener) {
        getGameCommonImpl().queryAuthResult(context, qrCodeValue, onQueryAuthResultListener);
    }

    /**
     * doWanmeiLogin and doEvdavanLogin each come in three forms: context only, with a full-screen
     * flag, or with a login listener.
     */
    @Override
    public void doWanmeiLogin(Context context) {
        getGameCommonImpl().doWanmeiLogin(context);
    }

    @Override
    public void doWanmeiLogin(Context context, boolean fullScreen) {
        getGameCommonImpl().doWanmeiLogin(context, fullScreen);
    }

    @Override
    public void doWanmeiLogin(Context context, OnLoginListener onLoginListener) {
        getGameCommonImpl().doWanmeiLogin(context, onLoginListener);
    }

    @Override
    public void doEvdavanLogin(Context context) {
        getGameCommonImpl().doEvdavanLogin(context);
    }

    @Override
    public void doEvdavanLogin(Context context, boolean fullScreen) {
        getGameCommonImpl().doEvdavanLogin(context, fullScreen);
    }

    @Override
    public void doEvdavanLogin(Context context, OnLoginListener onLoginListener) {
        getGameCommonImpl().doEvdavanLogin(context, onLoginListener);
    }

    @Override
    public void doThirdLogin(Context context, ThirdPlatform thirdPlatform, OnLoginListener onLoginListener) {
        getGameCommonImpl().doThirdLogin(context, thirdPlatform, onLoginListener);
    }

    @Override
    public void getValidAccount(Context context, OnValidAccountListener validAccountListener) {
        getGameCommonImpl().getValidAccount(context, validAccountListener);
    }

    @Override
    public String getExternalInviteUrl(Context context) {
        return getGameCommonImpl().getExternalInviteUrl(context);
    }

    @Override
    public boolean isHasBindCellphone(Context context) {
        return getGameCommonImpl().isHasBindCellphone(context);
    }

    @Override
    public boolean isHasBindEmail(Context context) {
        return getGameCommonImpl().isHasBindEmail(context);
    }

    @Override
    public boolean isHasIdentification(Context context) {
        return getGameCommonImpl().isHasIdentification(context);
    }

    @Override
    public void realNameAuthentication(Context context, OnIdentificationStateListener onIdentificationStateListener) {
        getGameCommonImpl().realNameAuthentication(context, onIdentificationStateListener);
    }

    /**
     * The deprecated identification overloads take OnIdentificationListener, which reports no
     * state; the overloads below take OnIdentificationStateListener and receive an int state.
     */
    @Deprecated
    @Override
    public void identification(Context context, OnIdentificationListener identificationListener) {
        getGameCommonImpl().identification(context, identificationListener);
    }

    @Deprecated
    @Override
    public void identification(Context context, boolean isForceRealName, OnIdentificationListener identificationListener) {
        getGameCommonImpl().identification(context, isForceRealName, identificationListener);
    }

    @Override
    public void identification(Context context, OnIdentificationStateListener onIdentificationStateListener) {
        getGameCommonImpl().identification(context, onIdentificationStateListener);
    }

    @Override
    public void identification(Context context, boolean isForceRealName, OnIdentificationStateListener onIdentificationStateListener) {
        getGameCommonImpl().identification(context, isForceRealName, onIdentificationStateListener);
    }

    @Override
    public void verifyPhoneState(Context context) {
        getGameCommonImpl().verifyPhoneState(context);
    }

    /**
     * Not part of the API interfaces: it goes to NetworkUtil for the given context instead of
     * through any proxy.
     */
    public void setOpenWifiPowerLock(Context mContext, boolean openWifiPowerLock) {
        NetworkUtil.getInstance(mContext).setOpenWifiPowerLock(openWifiPowerLock);
    }

    /**
     * setDirection and setDirectionY both forward float view placement to the system
     * implementation.
     */
    @Override
    public void setDirection(AbstractFloatView.Direction mDirection) {
        getGameSystemImpl().setDirection(mDirection);
    }

    @Override
    public void setDirectionY(float mDirectionY) {
        getGameSystemImpl().setDirectionY(mDirectionY);
    }

    @Override
    public void setCanAdsorbMove(boolean canAdsorbMove) {
        getGameSystemImpl().setCanAdsorbMove(canAdsorbMove);
    }

    /**
     * Reads back the value given to setCanAdsorbMove, as held by the system implementation.
     */
    @Override
    public boolean getCanAdsorbMove() {
        return getGameSystemImpl().getCanAdsorbMove();
    }

    @Override
    public void setUseSmallFloatView(boolean isUseSmallFloatView) {
        getGameSystemImpl().setUseSmallFloatView(isUseSmallFloatView);
    }

    @Override
    public void setFloatViewMenuHorizontal(Context context, boolean floatViewMenuHorizontal) {
        getGameSystemImpl().setFloatViewMenuHorizontal(context, floatViewMenuHorizontal);
    }

    /**
     * Hiding is keyed by currentActivityMark, the same mark the lifecycle methods below receive.
     */
    @Override
    public void setHideFloatView(Activity currentActivity, String currentActivityMark, boolean isHideFloatView) {
        getGameSystemImpl().setHideFloatView(currentActivity, currentActivityMark, isHideFloatView);
    }

    @Override
    public void setFullScreen(Context context, boolean isFullScreen) {
        getGameSystemImpl().setFullScreen(context, isFullScreen);
    }

    @Override
    public boolean isFullScreen(Context context) {
       return getGameSystemImpl().isFullScreen(context);
    }

    @Override
    public void setDebugMode(Context context, boolean useDebugLog) {
        getGameSystemImpl().setDebugMode(context, useDebugLog);
    }

    /**
     * The lifecycle forwards identify the calling screen by currentActivityMark; onCreate and
     * onDestroy take only the mark, the others also the Activity.
     */
    @Override
    public void onCreate(String currentActivityMark) {
        getGameSystemImpl().onCreate(currentActivityMark);
    }

    @Override
    public void onResume(Activity currentActivity, String currentActivityMark) {
        getGameSystemImpl().onResume(currentActivity, currentActivityMark);
    }

    @Override
    public void onRestart(Activity currentActivity, String currentActivityMark) {
        getGameSystemImpl().onRestart(currentActivity, currentActivityMark);
    }

    @Override
    public void onPause(Activity currentActivity, String currentActivityMark) {
        getGameSystemImpl().onPause(currentActivity, currentActivityMark);
    }

    @Override
    public void onAttachedToWindow(Activity currentActivity, String currentActivityMark) {
        getGameSystemImpl().onAttachedToWindow(currentActivity, currentActivityMark);
    }

    @Override
    public void onDestroy(String currentActivityMark) {
        getGameSystemImpl().onDestroy(currentActivityMark);
    }

    @Override
    public String getDeviceId(Context context) {
        return getGameSystemImpl().getDeviceId(context);
    }

    /**
     * hidePersonChargeInfo and isHidePersonChargeInfo form a set/get pair on the system
     * implementation.
     */
    @Override
    public void hidePersonChargeInfo(Context context, boolean isHide) {
        getGameSystemImpl().hidePersonChargeInfo(context, isHide);
    }

    @Override
    public boolean isHidePersonChargeInfo(Context context) {
        return getGameSystemImpl().isHidePersonChargeInfo(context);
    }

    /**
     * Goes to the common implementation, unlike the system calls around it.
     */
    @Override
    public boolean isCurrentAccountTemporary(Context context) {
        return getGameCommonImpl().isCurrentAccountTemporary(context);
    }

    @Override
    public void startBindOrChangeBindPhone(Context context) {
        // A null context fails here with IllegalArgumentException rather than inside the
        // implementation.
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null!");
        }

        getGameCommonImpl().startBindOrChangeBindPhone(context);
    }

    @Override
    public void startBindPhone(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null!");
        }
        getGameCommonImpl().startBindPhone(context);
    }

    @Override
    public void setRoleAndServer(Context context, String roleId, String roleName, int serverId, String serverName) {
        // roleId, roleName and serverName must be non-empty by StringUtil.isEmpty, and context
        // non-null; serverId is not checked, so 0 or a negative id passes. For example roleId ""
        // throws, while serverId -1 with other fields set is forwarded.
        if (context == null || StringUtil.isEmpty(roleId) || StringUtil.isEmpty(roleName) || StringUtil.isEmpty(serverName)) {
            throw new IllegalArgumentException("Role and server info can't be null!");
        }

        getGameCommonImpl().setRoleAndServer(context, roleId, roleName, serverId, serverName);
    }

    @Override
    public void startScanCode(Context context) {
        getGameCommonImpl().startScanCode(context);
    }

    /**
     * The two-argument form reports no result to the caller; use the overload with
     * OnQrCodeValidateListener to receive the auth info or error.
     */
    @Override
    public void validateQrCode(Context context, String qrCodeValue) {
        getGameCommonImpl().validateQrCode(context, qrCodeValue);
    }

    @Override
    public void validateQrCode(Context context, String qrCodeValue, OnQrCodeValidateListener onQrCodeValidateListener) {
        getGameCommonImpl().validateQrCode(context, qrCodeValue, onQrCodeValidateListener);
    }

    @Override
    public void setFloatViewSupportCutout(Context mContext, boolean floatViewSupportCutout) {
        getGameSystemImpl().setFloatViewSupportCutout(mContext, floatViewSupportCutout);
    }

    /**
     * A null or empty actions array returns without registering anything. Empty entries are
     * skipped, so {"", ACTION_PC_LOIGN_SUCCESS_BROADCAST} yields a filter with one action; if
     * every entry is empty the receiver is still registered, with a filter that holds no action
     * and so matches no broadcast.
     */
    public static void registerReceiver(Context mContext, BroadcastReceiver broadcastReceiver, String[] actions) {
        IntentFilter filter = new IntentFilter();
        if (actions == null || actions.length == 0) {
            return;
        }
        for (String action : actions) {
            if (!StringUtil.isEmpty(action)) {
                filter.addAction(action);
            }
        }
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Pairs with registerReceiver, using the same LocalBroadcastManager for the context.
     */
    public static void unRegisterReceiver(Context mContext, BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Result callback for the validateQrCode overload that takes a listener: auth info on success,
     * code and message on failure.
     */
    public interface OnQrCodeValidateListener {
        void onValidateSuccess(UserAuthInfo authInfo);
        void onFail(int errCode, String errMsg);
    }

    public interface OnAuthListener {
        /**
         * 登录授权成功
         *
         * @param authType {@link AuthType}
         */
        void onAuthSuccess(AuthType authType);
        /**
         * 用户取消登录授权
         *
         * @param authType {@link AuthType}
         */
        void onAuthCancel(AuthType authType);

        /**
         * Failure carries the auth type together with an error code and message.
         */
        void onAuthFail(AuthType authType, int errCode, String errMsg);
    }

    /**
     * Results of queryAuthResult for a given qrCodeValue.
     */
    public interface OnQueryAuthResultListener {
        /** 查询登录授权结果成功 */
        void onQuerySuccess(UserAuthResult authResult);
        /** 查询登录授权结果失败 */
        void onQueryFail(int errCode, String errMsg);
    }

    public interface OnInitListener {
        /**
         * @param initStatus {@link #INIT_SUCCESS}
         *                   {@link #INIT_FAILED}
         *                   {@link #INIT_ERROR}
         */
        void initFinished(int initStatus);
    }

    /**
     * Receives the user's choice from openUserTerms.
     */
    public interface OnUserTermsActionListener {
        void agree();

        void disagree();
    }

    public interface OnAccountInfoUpdateListener {
        void onComplete(int result);
    }

    /**
     * Receives the account found by getValidAccount.
     */
    public interface OnValidAccountListener {
        void onValidAccount(Account validAccount);
    }

    public interface OnLoginListener {
        /**
         * loginWay is expected to be one of the loginWay constants: NORMAL_LOGIN,
         * EVDAVAN_LOGIN_UNIQUE, WANMEI_LOGIN_UNIQUE or THIRD_LOGIN_UNIQUE.
         */
        void finishLoginProgress(int loginWay);
    }

    /**
     * registerWay is a short, while loginWay in OnLoginListener is an int.
     */
    public interface OnRegisterSuccessListener {
        void onRegisterSucceeded(short registerWay, boolean isNewRole);
    }

    public interface OnPayProcessListener {
        void finishPayProcess(int payProgress);
    }

    /**
     * Result of loadBigRState as an error code and message.
     */
    public interface OnBigRQueryStateListener {
        void onQueryComplete(int errCode, String errMsg);
    }

    public interface OnIdentificationListener {
        void identificationFinished();
    }

    public interface OnIdentificationStateListener {
        void onIdentificationFinished(int state);
    }

    /**
     * Receives wmId after gameBindWmPassport succeeds; no failure callback is declared.
     */
    public interface OnBindWmPassportListener {
        void onSuccess(String wmId);
    }
}
