/*
 * Implements the game-facing SDK API: each call checks its preconditions, then hands the request
 * to the platform's singletons and pages. Most calls first read the signed-in account from
 * CorePlatform. When that account is absent or device info cannot be ensured, they show a toast
 * and return; otherwise they open a page, run a task or forward to a manager. Login runs
 * loginForGame, then config loading, then startLogin, then either the titled login page or
 * checkAppInitAndLogin and beginLogin, which picks auto login through LiteLoginManager or the full
 * login flow. The context and autoLogin fields carry a loginForGame call's values to the terms
 * callback, validAccountListener carries getValidAccount's listener to its background task, and
 * the static cloudGameMode flag steers what LoginCallback does when a saved token fails.
 */
package com.evdavan.sdk.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.evdavan.pay.PayCallbacks;
import com.evdavan.pay.PayHelper;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayUserInfo;
import com.evdavan.pay.task.PayAsyncTask;
import com.evdavan.pay.util.DfgaPlatformHelper;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ActivityWmPassport;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ScanCodeInfo;
import com.evdavan.sdk.bean.SdkConfig;
import com.evdavan.sdk.bean.UserAuthInfo;
import com.evdavan.sdk.bean.UserAuthResult;
import com.evdavan.sdk.callback.ResultCallback;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.floatwindow.BigRState;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.floatwindow.FloatWindowSwitch;
import com.evdavan.sdk.lite.LiteLoginManager;
import com.evdavan.sdk.lite.params.AuthType;
import com.evdavan.sdk.manager.AuthManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.manager.PreferenceManager;
import com.evdavan.sdk.manager.SyncManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.auth.AuthUiHelper;
import com.evdavan.sdk.ui.center.ForumFragment;
import com.evdavan.sdk.ui.center.PersonCenterFragment;
import com.evdavan.sdk.ui.game.GameBigRFragment;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.ui.login.AccountLoginFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.EvdavanLoginFragment;
import com.evdavan.sdk.ui.login.task.UserInfoApi;
import com.evdavan.sdk.ui.login.task.VerifyLoginTask;
import com.evdavan.sdk.ui.scanCode.PcLoginConfirmFragment;
import com.evdavan.sdk.ui.scanCode.ScanCodeActivity;
import com.evdavan.sdk.ui.scanCode.task.ScanCodeTask;
import com.evdavan.sdk.ui.setting.AccountManageFragment;
import com.evdavan.sdk.ui.setting.ActivityPersonCenter;
import com.evdavan.sdk.ui.setting.BindWmPassportFragment;
import com.evdavan.sdk.ui.setting.RealNameFragment;
import com.evdavan.sdk.ui.setting.common.ChangePasswordDialog;
import com.evdavan.sdk.ui.setting.common.PhoneBindDialog;
import com.evdavan.sdk.ui.setting.common.SdkConfigManager;
import com.evdavan.sdk.ui.setting.common.WmPassportApi;
import com.evdavan.sdk.util.ClickUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.PermissionHelper;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.util.HashMap;

/**
 * API批量供外部接口
 */
public class GameCommonImpl implements GameCommonApi {
    /**
     * Context of the latest loginForGame call; termsCallback reads it when the terms page reports
     * agreement, so loginForGame must set it before startLogin registers that callback.
     */
    private Context context;
    /**
     * Set by each getValidAccount call and read by notifyValidAccount when the task finishes; a
     * second call before the first task ends replaces it, so both results reach the newer
     * listener.
     */
    private EvdavanPlatform.OnValidAccountListener validAccountListener;
    /**
     * autoLogin value of the latest loginForGame call, kept here because termsCallback has no
     * other way to reach it when it resumes the login.
     */
    private boolean autoLogin;

    /**
     * Static so the static LoginCallback can read it; one value is shared by every instance and
     * stays false until setCloudGameMode changes it.
     */
    private static boolean cloudGameMode; // 云游戏模式

    @Override
    public Account getCurrentAccount(Context context) {
        // The stored account is converted through SyncManager.toSyncAccount before it reaches the
        // game, the same conversion ValidateAccountTask applies.
        return SyncManager.toSyncAccount(CorePlatform.getInstance().getAccount(context));
    }

    @Override
    public int getLoginStatus(Context context) {
        // The login status returned to the game is CorePlatform's account type for this context.
        return CorePlatform.getInstance().getAccountType(context);
    }

    @Override
    public void setLoginListener(EvdavanPlatform.OnLoginListener listener) {
        // Replaces the listener login results are reported to; loginForGame and the listener
        // overload of doEvdavanLogin keep it when they are passed null.
        CorePlatform.getInstance().setLoginListener(listener);
    }

    @Override
    public void setOnRegisterSuccessListener(EvdavanPlatform.OnRegisterSuccessListener listener) {
        CorePlatform.getInstance().setRegisterSuccessListener(listener);
    }

    @Override
    public void loginForGame(Context context) {
        // Defaults to no new listener and auto login on, so a saved account is logged in without
        // showing the login page.
        loginForGame(context, null, true);
    }

    @Override
    public void loginForGame(Context context, boolean autoLogin) {
        loginForGame(context, null, autoLogin);
    }

    @Override
    public void loginForGame(Context context, EvdavanPlatform.OnLoginListener listener) {
        loginForGame(context, listener, true);
    }

    @Override
    public void loginForGame(Context context, EvdavanPlatform.OnLoginListener listener, boolean autoLogin) {
        // 初始化检测
        if (!CorePlatform.getInstance().isInitialized()) {
            // Without SDK initialization no state is touched and no login listener is called; only
            // the toast reports it.
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
            return;
        }

        // Stored before the config loads because termsCallback later reads both fields to resume
        // this same login.
        this.context = context;
        this.autoLogin = autoLogin;

        // Clears fast-login mode and points CorePlatform at this context before any login page
        // opens.
        CorePlatform.getInstance().setFastLogin(false);
        CorePlatform.getInstance().setContext(context);

        // 获取config
        SdkConfigManager.getInstance().loadConfig(context, new SdkConfigManager.ConfigCallback<SdkConfig>() {
            @Override
            public void onSuccess(SdkConfig data) {
                // 开始登录
                startLogin(context, listener);
            }

            @Override
            public void onFail() {
                // 开始登录
                startLogin(context, listener);
            }
        }, true);
    }

    /**
     * The listener is stored before any page opens, so the login flow reports to it. The shorter
     * overloads pass null here and keep the listener the game set.
     */
    private void startLogin(Context context, EvdavanPlatform.OnLoginListener listener) {
        // dfga start
        DfgaPlatformHelper.getInstance().uploadTaskEvent(context, 1, "loginBegin", CommonParams.buildParams());

        // Marks this as a normal login and registers termsCallback, so agreeing to the terms on a
        // login page resumes with checkAppInitAndLogin.
        CorePlatform.getInstance().setLoginStatus(EvdavanPlatform.NORMAL_LOGIN);
        CorePlatform.getInstance().setCallback(termsCallback);
        if (listener != null) {
            CorePlatform.getInstance().setLoginListener(listener);
        }
        // 动态修改的登录页面标题
        if (CorePlatform.getInstance().getCallbackInfo() != null) {
            // With callback info present, the account login page opens with its title and subtitle
            // and the login continues from there; without it the device check and login start at
            // once.
            ActivityLogin.startLoginPage(context, AccountLoginFragment.class,
                    CorePlatform.getInstance().getCallbackInfo().getTitle(),
                    CorePlatform.getInstance().getCallbackInfo().getSubtitle());
        } else {
            // Passes the autoLogin field rather than a parameter, so it uses the value
            // loginForGame stored.
            checkAppInitAndLogin(context, autoLogin);
        }
    }

    /**
     * Gate before beginLogin: if device info cannot be ensured, a toast shows and
     * handleLoginResult receives result code 2 instead of the method just returning.
     */
    private void checkAppInitAndLogin(Context context, boolean autoLogin) {
        //初始化检测
        if (!CorePlatform.getInstance().ensureDeviceInfo(context)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
            // 初始化失败
            CorePlatform.getInstance().handleLoginResult(context, 2);
            return;
        }
        this.beginLogin(context, autoLogin);
    }

    /**
     * Chooses between auto login and the full login flow. Example: with the network up, a saved
     * account and autoLogin true, LiteLoginManager logs in with that account and LoginCallback
     * handles the outcome. With no saved account, or autoLogin false, LoginManager starts the
     * interactive login. When the network is unavailable nothing further happens here and no
     * result is reported.
     */
    private void beginLogin(Context context, boolean autoLogin) {
        DfgaPlatformHelper.getInstance().uploadEvent(context, "loginBegin", CommonParams.buildParams());
        // 网络连接检测
        if (NetworkUtil.getInstance(context).isAvailable()) {
            Account account = CorePlatform.getInstance().getAccount(context);
            if (account == null || !autoLogin) {
                LoginManager.getInstance().startLogin(context);
            } else {
                DfgaPlatformHelper.getInstance().uploadEvent(context, "autoLoginStart", CommonParams.buildParams(context));
                // LoginCallback holds only the context; it reports success through
                // CorePlatform.onLoginSuccess or, on failure, acts according to cloudGameMode.
                LiteLoginManager.getInstance().login(context, account, true, false, new LoginCallback(context));
            }
        }
    }

    @Override
    public void logoutAccount(Context context) {
        // Does nothing when no account is signed in, so no logout result is reported in that case.
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account != null) {
            // dfga start
            HashMap<String, String> data = CommonParams.buildParams(context);
            // The event parameters get type 3 before the upload; the value is passed as it stands.
            data.put("type", "3");
            DfgaPlatformHelper.getInstance().uploadTaskEvent(context, 1, "logoutSDK", data);

            // Clearing runs before result code 5 is reported; the same pair of calls ends a failed
            // auto login in cloud mode.
            CorePlatform.getInstance().clearAccount(context, account);
            CorePlatform.getInstance().handleLoginResult(context, 5);
        }
    }

    // 用户条款回调
    private final CorePlatform.LoginPageListener termsCallback = new CorePlatform.LoginPageListener() {
        // 同意条款后继续登录
        @Override
        public void onShow() {
            // Resumes at the device check, skipping the config loading and the callback-info
            // branch that startLogin already ran.
            checkAppInitAndLogin(context, autoLogin);
        }

        // 用户不同意条款
        @Override
        public void onHide() {
            // Only logs; the login stops here and this callback reports no result.
            Logger.debug("GameCommonI", "disagree user terms");
        }
    };

    @Override
    public void startAccountHome(Context context) {
        openPersonCenter(context);
    }

    @Override
    public void startAccountManage(Context context) {
        openAccountManage(context);
    }

    @Override
    public void startChangePassword(Context context) {
        // Requires a signed-in account and ensured device info; the dialog receives this account
        // object.
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_no_user_login"));
            return;
        }

        //初始化检测
        if (!CorePlatform.getInstance().ensureDeviceInfo(context)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
            return;
        }
        ChangePasswordDialog dialog = new ChangePasswordDialog(context, account);
        dialog.show();
    }

    @Override
    public void startAccountForum(Context context) {
        // The forum opens only if storage permission is granted; a refusal ends silently with no
        // toast.
        PermissionHelper.requestStoragePermission(context, false, new PermissionHelper.PermissionResultListener() {

            @Override
            public void onPermissionResult(boolean allow) {
                if (allow) {
                    // forum_show_normal and forum_show_customer become the forum_show_type extra
                    // of the forum intent, which is the only difference between the two entries.
                    openForum(context, "forum_show_normal");
                }
            }
        });
    }

    @Override
    public void startCustomerForum(Context context) {
        PermissionHelper.requestStoragePermission(context, false, new PermissionHelper.PermissionResultListener() {

            @Override
            public void onPermissionResult(boolean allow) {
                if (allow) {
                    openForum(context, "forum_show_customer");
                }
            }
        });
    }

    @Override
    public void startCustomer(Context context) {
        openCustomerService(context);
    }

    @Override
    public void payment(Context context, EvdavanOrder order, EvdavanPlatform.OnPayProcessListener listener) {
        // A rapid repeat call returns before any checks, so the listener is not called for it.
        if (ClickUtil.isFastClick()) {
            return;
        }

        // 检测用户是否登录
        Account account = CorePlatform.getInstance().getAccount(context);
        // A missing account, missing device info or a null order all end here without calling the
        // listener; only the missing account also gets a toast.
        if (account == null || CorePlatform.getInstance().getDeviceInfo(context) == null || order == null) {
            // 用户未登录
            if (account == null) {
                ToastUtil.show(context, ResourceHelper.getString(context, "lib_no_user_login"));
            }
            Logger.error("GameCommonI", "not login or no AppInfo or no EvdavanOrder");
            return;
        }

        // 关闭浮窗
        FloatWindowSwitch.getInstance().setEnabled(false);
        // The pay module gets user id, token and temporary flag from the account, plus the pay
        // channel and extra from preferences.
        PayUserInfo userInfo = new PayUserInfo();
        userInfo.setUserId(account.getUserId());
        userInfo.setToken(account.getToken());
        userInfo.setTempAccount(account.isTempAccount());
        userInfo.setChannel(PreferenceManager.getInstance().getPayChannel(context));
        userInfo.setExtra(PreferenceManager.getInstance().getPayExtra(context));
        // Expired leads to logoutAndClear and neither re-shows the float window nor calls the game
        // listener; Result re-shows the window and then forwards the result code.
        CorePlatform.getInstance().getPayHelper(context).pay(context, order, userInfo, new PayCallbacks.Expired() {
            @Override
            public void onExpired() {
                CorePlatform.getInstance().logoutAndClear(context);
            }
        }, new PayCallbacks.Result() {
            @Override
            public void onResult(int result) {
                FloatWindowSwitch.getInstance().show(context);
                notifyPayResult(listener, result);
            }
        });
    }

    /**
     * A null listener only produces an error log, so payment results are dropped when the game
     * passes none.
     */
    private void notifyPayResult(EvdavanPlatform.OnPayProcessListener listener, int result) {
        if (listener != null) {
            listener.finishPayProcess(result);
        } else {
            Logger.error("GameCommonI", "OnPayProcessListener is null");
        }
    }

    @Override
    public void setQRCodePayMode(Context context, boolean isQRCodePay) {
        // Sets the QR code mode on the PayHelper returned by the same CorePlatform.getPayHelper
        // call that payment uses.
        CorePlatform.getInstance().getPayHelper(context).setQrCodeMode(isQRCodePay);
    }

    @Override
    public void doWanmeiLogin(Context context) {
    }

    @Override
    public void doWanmeiLogin(Context context, boolean fullScreen) {
    }

    @Override
    public void doWanmeiLogin(Context context, EvdavanPlatform.OnLoginListener listener) {
    }

    @Override
    public void doEvdavanLogin(Context context) {
        // null selects the listener overload, since the boolean overload cannot take null; that
        // overload then keeps the listener already registered.
        doEvdavanLogin(context, null);
    }

    /**
     * Like the other overloads, this keeps the login listener registered before.
     */
    @Override
    public void doEvdavanLogin(Context context, boolean fullScreen) {
        // 初始化检测
        if (!CorePlatform.getInstance().isInitialized()) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
            return;
        }

        CorePlatform.getInstance().setFastLogin(false);
        CorePlatform.getInstance().setLoginStatus(EvdavanPlatform.EVDAVAN_LOGIN_UNIQUE);
        // Opens the Evdavan login fragment with the fullScreen flag; the listener overload uses
        // startLoginPageClearTop instead.
        ActivityLogin.startLoginPage(context, EvdavanLoginFragment.class, fullScreen);
    }

    @Override
    public void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener listener) {
        // 初始化检测
        if (!CorePlatform.getInstance().isInitialized()) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
            return;
        }
        // Sets the Evdavan-only login status before opening the page, as the boolean overload
        // does.
        CorePlatform.getInstance().setFastLogin(false);
        CorePlatform.getInstance().setLoginStatus(EvdavanPlatform.EVDAVAN_LOGIN_UNIQUE);
        if (listener != null) {
            CorePlatform.getInstance().setLoginListener(listener);
        }

        // Clear-top start of the Evdavan login page; the boolean overload passes fullScreen
        // instead.
        ActivityLogin.startLoginPageClearTop(context, EvdavanLoginFragment.class);
    }

    @Override
    public void doThirdLogin(final Context context, ThirdPlatform platform, EvdavanPlatform.OnLoginListener listener) {
        // 初始化检测
        if (!CorePlatform.getInstance().isInitialized()) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
            return;
        }
        // Unlike the other routes, the listener is set even when it is null, and the chosen
        // platform is stored before the config loads.
        CorePlatform.getInstance().setFastLogin(false);
        CorePlatform.getInstance().setLoginStatus(EvdavanPlatform.THIRD_LOGIN_UNIQUE);
        CorePlatform.getInstance().setLoginListener(listener);
        CorePlatform.getInstance().setThirdPlatform(platform);

        // 获取config
        SdkConfigManager.getInstance().loadConfig(context, new SdkConfigManager.ConfigCallback<SdkConfig>() {
            @Override
            public void onSuccess(SdkConfig data) {
                // 开始登录
                beginLogin(context, true);
            }

            @Override
            public void onFail() {
                // 开始登录
                beginLogin(context, true);
            }
        }, true);
    }

    @Override
    public void getValidAccount(Context context, EvdavanPlatform.OnValidAccountListener listener) {
        // Stored before the checks so the failure path below can report null to it.
        this.validAccountListener = listener;

        //初始化检测
        if (!CorePlatform.getInstance().ensureDeviceInfo(context)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
            // Reports null at once when device info cannot be ensured, without starting the task.
            notifyValidAccount(null);
            return;
        }

        // The token check runs in ValidateAccountTask; the listener receives the account or null
        // from its onPostExecute.
        new ValidateAccountTask(context).execute();
    }

    @Override
    public String getExternalInviteUrl(Context context) {
        // Stays null when nobody is signed in, and that null is what the caller receives along
        // with a toast.
        String inviteUrl = null;
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_toast_not_login"));
        } else {
            // Concatenating with an empty string turns the cached type into text. Example: cached
            // type 7 and user id 123 give the sign value 7:123:1, because the last slot is always
            // the literal 1.
            String apkChannel = "" + CorePlatform.getInstance().getCachedType(context);
            inviteUrl = String.format("http://user.platform.example/m/toApp?sign=%s:%s:%d", apkChannel, account.getUserId() + "", 1);
        }
        return inviteUrl;
    }

    @Override
    public boolean isHasBindCellphone(Context context) {
        boolean bindPhone = false;
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_toast_not_login"));
        } else {
            // Either a phone number or contact info counts as a bound phone. A caller who is not
            // signed in gets false plus a toast, so callers cannot tell that case from an unbound
            // phone.
            bindPhone = !StringUtil.isEmpty(account.getPhone()) || !StringUtil.isEmpty(account.getShowContactInfo());
        }
        return bindPhone;
    }

    @Override
    public boolean isHasBindEmail(Context context) {
        boolean bindEmail = false;
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_toast_not_login"));
        } else {
            // Only the email field decides the result.
            bindEmail = !StringUtil.isEmpty(account.getEmail());
        }
        return bindEmail;
    }

    @Override
    public boolean isHasIdentification(Context context) {
        boolean identification = false;
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_toast_not_login"));
        } else {
            // Needs both an identification object and a non-empty real name; either one alone
            // gives false.
            identification = account.getIdentification() != null && !StringUtil.isEmpty(account.getIdentification().getRealName());
        }
        return identification;
    }

    @Override
    public void identification(Context context, EvdavanPlatform.OnIdentificationListener listener) {
        identification(context, false, listener);
    }

    @Override
    public void identification(Context context, boolean forceRealName, final EvdavanPlatform.OnIdentificationListener listener) {
        // The plain listener is wrapped so the state passed by the real-name flow is dropped; a
        // null listener stays null rather than being wrapped.
        showIdentification(context, forceRealName, listener == null ? null : new EvdavanPlatform.OnIdentificationStateListener() {
            @Override
            public void onIdentificationFinished(int state) {
                listener.identificationFinished();
            }
        });
    }

    @Override
    public void identification(Context context, EvdavanPlatform.OnIdentificationStateListener listener) {
        identification(context, false, listener);
    }

    @Override
    public void identification(Context context, boolean forceRealName, EvdavanPlatform.OnIdentificationStateListener listener) {
        showIdentification(context, forceRealName, listener);
    }

    @Override
    public void realNameAuthentication(Context context, EvdavanPlatform.OnIdentificationStateListener listener) {
        // Three cases: not signed in, already real-named, or the listener is stored in
        // LoginManager and the real-name page opens in a container activity.
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_toast_not_login"));
        } else if (account.getIdentification() != null && !StringUtil.isEmpty(account.getIdentification().getRealName())) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_toast_has_realnamed_tips"));
        } else {
            LoginManager.getInstance().setIdentificationStateListener(listener);
            context.startActivity(ActivityContainer.createIntent(context, RealNameFragment.class));
        }
    }

    /**
     * Repeats realNameAuthentication's checks before delegating, so each case shows the same
     * toasts whichever entry point is used.
     */
    private void showIdentification(Context context, boolean forceRealName, EvdavanPlatform.OnIdentificationStateListener listener) {
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_toast_not_login"));
        } else if (account.getIdentification() != null && !StringUtil.isEmpty(account.getIdentification().getRealName())) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_toast_has_realnamed_tips"));
        } else {
            // Without a real name: the real-name page, which reports to the listener.
            realNameAuthentication(context, listener);
        }
    }

    @Override
    public void verifyPhoneState(final Context context) {
        // Checks run in this order: fast click, signed in, device info, already bound, GM account.
        // Being bound is tested before the GM check, the reverse of startBindPhone.
        if (ClickUtil.isFastClick()) {
            return;
        }

        // 检测用户是否登录
        final Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_no_user_login"));
            return;
        }

        if (!CorePlatform.getInstance().ensureDeviceInfo(context)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
            return;
        }

        // 已经绑定手机
        if (this.isHasBindCellphone(context)) {
            // A bound phone opens PhoneBindDialog with the account instead of refreshing user
            // info.
            PhoneBindDialog phoneBindDialog = new PhoneBindDialog(context);
            phoneBindDialog.show(account);
            return;
        }

        if (account.isGMAccount()) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_verify_gm_failed"));
            return;
        }

        // User info is fetched again. The callback then re-reads the current account from
        // CorePlatform rather than using entity, so the outcome follows whatever account
        // CorePlatform holds after the fetch.
        UserInfoApi.getUserInfo(context, account.getUserId(), account.getToken(), new ResultCallback<Account>() {

            @Override
            public void onSuccess(Account entity) {
                if (isHasBindCellphone(context)) {
                    Intent intent = new Intent();
                    // A phone bound by now is announced as a local broadcast carrying the
                    // bind-success value, which only receivers in this app process get, and no
                    // page opens.
                    intent.setAction(EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST);
                    intent.putExtra(EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY, EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_BIND_SUCCESS);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    // 未绑定手机
                    ActivityPersonCenter.startPhoneVerification(context);
                }
            }

            @Override
            public void onFail(int errorNo, String msg) {
                // An empty message shows nothing, so such a failure passes without any visible
                // sign.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(context, msg);
                }
            }
        });
    }

    /**
     * When getValidAccount received null, the result only produces an error log instead of a
     * callback.
     */
    private void notifyValidAccount(Account account) {
        if (validAccountListener != null) {
            validAccountListener.onValidAccount(account);
        } else {
            Logger.error("GameCommonI", "OnValidAccountListener is null");
        }
    }


    /**
     * Background check of the stored token. The result is (short) 1 for a valid account and 0 for
     * everything else, and onPostExecute turns that into the listener call.
     */
    private class ValidateAccountTask extends PayAsyncTask<Integer, Integer, Short> {
        /**
         * This task's own context field, separate from the outer class's context field.
         */
        private Context context;

        public ValidateAccountTask(Context context) {
            this.context = context;
        }

        @Override
        protected Short doInBackground(Integer... params) {
            // Reads the account from AccountDao, not CorePlatform, so it checks whatever account
            // the database holds.
            Account account = AccountDao.getInstance(context).getAccount();
            AuthApi authApi = new AuthApi(context);
            // No account or an empty token skips the network call and yields 0.
            if (account != null && !StringUtil.isEmpty(account.getToken())) {

                ApiResponse<Object> response = authApi.checkAccount(account);

                // CODE_SUCCESS and 12004 both count as valid and make the account current in
                // CorePlatform. Code 10004 removes the account through SyncManager, and any other
                // code keeps it and yields 0.
                if (response.getCode() == ApiResponse.CODE_SUCCESS || response.getCode() == 12004) {
                    CorePlatform.getInstance().setAccount(account);
                    return (short) 1;
                } else if (response.getCode() == 10004) {
                    // 清除记录
                    SyncManager.getInstance().removeAccount(context, account);
                }
            }
            return (short) 0;
        }


        @Override
        protected void onPostExecute(Short result) {
            super.onPostExecute(result);
            // Case 1 reads the account back from CorePlatform, which doInBackground just set, and
            // converts it as getCurrentAccount does; every other value reports null.
            switch (result) {
                case 1:
                    notifyValidAccount(SyncManager.toSyncAccount(CorePlatform.getInstance().getAccount(context)));
                    break;
                default:
                    notifyValidAccount(null);
                    break;
            }
        }
    }


    private void openPersonCenter(Context context) {
        // 检测用户是否登录
        if (ClickUtil.isFastClick()) {
            return;
        }
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            loginForGame(context);
        } else {
            //初始化检测
            if (!CorePlatform.getInstance().ensureDeviceInfo(context)) {
                ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
                return;
            }

            // Person center page with PersonCenterFragment; the pressUser event is uploaded only
            // after the page has been started.
            Intent intent = ActivityPersonCenter.createIntent(context, PersonCenterFragment.class);
            context.startActivity(intent);

            // dfga start
            DfgaPlatformHelper.getInstance().uploadTaskEvent(context, 1, "pressUser", CommonParams.buildAccountParams(account));
        }
    }

    private void openAccountManage(Context context) {
        if (ClickUtil.isFastClick()) {
            return;
        }

        // Same pattern as openPersonCenter, but no event is uploaded.
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            loginForGame(context);
            return;
        }

        //初始化检测
        if (!CorePlatform.getInstance().ensureDeviceInfo(context)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
            return;
        }

        Intent intent = ActivityPersonCenter.createIntent(context, AccountManageFragment.class);
        context.startActivity(intent);

    }

    /**
     * pressForum is uploaded before the fast-click check, so rapid repeats still send the event
     * even though they open nothing.
     */
    private void openForum(Context context, String type) {
        // dfga start
        DfgaPlatformHelper.getInstance().uploadTaskEvent(context, 1, "pressForum", CommonParams.buildParams(context));
        // 检测用户是否登录
        if (ClickUtil.isFastClick()) {
            return;
        }

        Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            loginForGame(context);
        } else {
            //初始化检测
            if (!CorePlatform.getInstance().ensureDeviceInfo(context)) {
                ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
                return;
            }

            Intent intent = ActivityContainer.createIntent(context, ForumFragment.class);
            intent.putExtra("forum_show_type", type);
            context.startActivity(intent);
        }
    }

    /**
     * Unlike the other page openers, a missing account shows a toast instead of starting login.
     */
    private void openCustomerService(Context context) {
        if (ClickUtil.isFastClick()) {
            return;
        }

        // 检测用户是否登录
        Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_no_user_login"));
            return;
        }

        //初始化检测
        if (!CorePlatform.getInstance().ensureDeviceInfo(context)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
            return;
        }

        // AuthApi picks the customer service fragment class from the user id, token, and the role
        // and server that setRoleAndServer stores in FloatView.KEFUINFO. Before that call, the
        // values passed are whatever KEFUINFO already held.
        AuthApi authApi = new AuthApi(context);
        Intent intent = ActivityContainer.createIntent(
                context,
                authApi.getKefuFragmentClass(
                        account.getUserId() + "",
                        account.getToken(),
                        FloatView.KEFUINFO.getRoleId(),
                        FloatView.KEFUINFO.getRoleName(),
                        FloatView.KEFUINFO.getServerId(),
                        FloatView.KEFUINFO.getServerName()
                )
        );
        context.startActivity(intent);
    }

    @Override
    public void openPolicyOnWebView(Context context, String url) {
        // Webview type 3 with the refresh and back/forward buttons hidden and the page title
        // shown; showBigRService uses the same extras with another fragment.
        Intent i;
        i = ActivityContainer.createIntent(context, GameSupportWebviewFragment.class);
        i.putExtra("extra_webview_type", 3);
        i.putExtra("extra_url_to_load", url);
        i.putExtra("extra_wether_show_refresh_button", false);
        i.putExtra("extra_wether_show_next_previous_button", false);
        i.putExtra("extra_wether_show_web_title", true);
        context.startActivity(i);
    }

    @Override
    public void setSimulatorLogin(Context context, boolean simulator) {
        // Simulator login is stored as CorePlatform's full screen flag, which isSimulatorLogin
        // reads back.
        CorePlatform.getInstance().setFullScreen(simulator);
    }

    @Override
    public boolean isSimulatorLogin(Context context) {
        return CorePlatform.getInstance().isFullScreen();
    }

    @Override
    public int getQRCodeAccountPlatform(Context context) {
        return CorePlatform.getInstance().getQrCodeAccountPlatform(context);
    }

    @Override
    public void loadBigRState(Context context, EvdavanPlatform.OnBigRQueryStateListener listener) {
        // Passes the game id and cp order id currently held by BigRState into the payment query.
        int gameId = BigRState.getInstance().getGameId();
        String cpOrderId = BigRState.getInstance().getCpOrderId();

        // The query and the delivery of its result to the listener happen in
        // CorePlatform.queryPaymentInfo.
        CorePlatform.getInstance().queryPaymentInfo(context, gameId, cpOrderId, listener);
    }

    @Override
    public void showBigRService(Context context) {
        // Opens only when CorePlatform holds a cached query result, whose url loads in the web
        // page; otherwise there is only a debug log and no toast.
        if (CorePlatform.getInstance().getCachedQueryResult() != null) {
            Intent intent;
            intent = ActivityContainer.createIntent(context, GameBigRFragment.class);
            intent.putExtra("extra_webview_type", 3);
            intent.putExtra("extra_url_to_load", CorePlatform.getInstance().getCachedQueryResult().getUrl());
            intent.putExtra("extra_wether_show_refresh_button", false);
            intent.putExtra("extra_wether_show_next_previous_button", false);
            intent.putExtra("extra_wether_show_web_title", true);
            context.startActivity(intent);
        } else {
            Logger.debug("GameCommonI", "No big role status yet");
        }
    }

    @Override
    public String showWmPassport(Context context) {
        //未登录状态无返回
        Account account = CorePlatform.getInstance().getAccount(context);
        // Signed-out callers get null; otherwise CorePlatform's token is returned, which
        // gameBindWmPassport sets to the passport account or uid.
        if (account == null) {
            Log.i("GameCommonI", "showWmPassport: not login");
            return null;
        }
        return CorePlatform.getInstance().getToken();
    }

    /**
     * 查询玩家通行证绑定信息，未绑定时跳转到绑定页面。
     *
     * @param context  上下文对象
     * @param listener 成功回调
     */
    @Override
    public void gameBindWmPassport(Context context, final EvdavanPlatform.OnBindWmPassportListener listener) {
        //未登录状态无返回
        Account account = CorePlatform.getInstance().getAccount(context);
        // Signed-out callers get no callback at all, only an info log.
        if (account == null) {
            Log.i("GameCommonI", "gameBindWmPassport: not login");
            return;
        }

        WmPassportApi.queryWmPassport(context, new ResultCallback<ActivityWmPassport>() {
            @Override
            public void onSuccess(ActivityWmPassport passport) {
                // A non-null passport prefers the account name and falls back to the uid when the
                // name is empty; the value is stored via setToken only when a listener is present.
                if (passport != null) {
                    if (listener != null) {
                        String wmPassport = passport.getWmAccount();
                        if (TextUtils.isEmpty(wmPassport)) {
                            wmPassport = passport.getWmUid();
                        }
                        CorePlatform.getInstance().setToken(wmPassport);// 保存token
                        listener.onSuccess(wmPassport);
                    }
                } else {
                    // With no passport, the listener is kept in CorePlatform for the bind page,
                    // which opens with wm_passport_from set to short 2 in its bundle.
                    CorePlatform.getInstance().setBindWmPassportListener(listener);
                    // 跳转到绑定玩家通行证Fragment继续
                    Bundle bundle = new Bundle();
                    bundle.putShort("wm_passport_from", (short) 2);
                    Intent intent = ActivityPersonCenter.createIntentWithBundle(context, BindWmPassportFragment.class, bundle);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFail(int errorNo, String msg) {
                // Query failures only log; the listener is not called.
                Logger.warn("GameCommonI", "gameBindWmPassport: query onFail: code = " + errorNo + " msg = " + msg);
            }
        });
    }

    @Override
    public void setCloudGameMode(boolean cloud) {
        cloudGameMode = cloud;
    }

    /**
     * 按AuthType发起认证
     *
     * @param context  上下文
     * @param authType 认证类型
     * @param listener 认证结果回调
     */
    @Override
    public void authAccount(Context context, AuthType authType, EvdavanPlatform.OnAuthListener listener) {
        // Starts authentication directly; the QR code overload goes through prepareAuth instead.
        AuthManager.getInstance().startAuth(context, authType, listener);
    }

    /**
     * 按AuthType和二维码内容发起认证
     *
     * @param context       上下文
     * @param authType      认证类型
     * @param qrCodeStr     二维码内容
     * @param authListener  认证结果回调
     */
    @Override
    public void authAccount(Context context, AuthType authType, String qrCodeStr, EvdavanPlatform.OnAuthListener authListener) {
        AuthManager.getInstance().prepareAuth(context, authType, qrCodeStr, authListener);
    }

    @Override
    public boolean isCurrentAccountTemporary(Context context) {
        Account account = CorePlatform.getInstance().getAccount(context);
        // Throws IllegalStateException when nobody is signed in, unlike the other account queries,
        // which toast and return a default.
        if (account == null) throw new IllegalStateException("必须登录后才可调用isCurrentAccountTemporary方法！");
        // Temporary means the account's platform value equals -1.
        return account.getPlatform() == -1;
    }

    @Override
    public void startBindOrChangeBindPhone(Context context) {
        // Same behaviour as startBindPhone, with no extra steps.
        startBindPhone(context);
    }

    @Override
    public void startBindPhone(final Context context) {
        // Checks run in this order: fast click, signed in, device info, GM account, already bound;
        // a bound phone only gets a toast here.
        if (ClickUtil.isFastClick()) {
            return;
        }

        // 检测用户是否登录
        final Account account = CorePlatform.getInstance().getAccount(context);
        if (account == null) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_no_user_login"));
            return;
        }

        if (!CorePlatform.getInstance().ensureDeviceInfo(context)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_init_app_error"));
            return;
        }

        if (account.isGMAccount()) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_verify_gm_failed"));
            return;
        }
        // 已经绑定手机
        if (this.isHasBindCellphone(context)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "lib_tips_bound_phone"));
            return;
        }

        // Same fetch and callback as verifyPhoneState: a phone bound by now sends the local
        // bind-success broadcast, otherwise the phone verification page opens.
        UserInfoApi.getUserInfo(context, account.getUserId(), account.getToken(), new ResultCallback<Account>() {

            @Override
            public void onSuccess(Account entity) {
                if (isHasBindCellphone(context)) {
                    Intent intent = new Intent();
                    intent.setAction(EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST);
                    intent.putExtra(EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY, EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_BIND_SUCCESS);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    // 未绑定手机
                    ActivityPersonCenter.startPhoneVerification(context);
                }
            }

            @Override
            public void onFail(int errorNo, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(context, msg);
                }
            }
        });
    }

    /**
     * 设置角色和区服
     *
     * @param context    上下文对象
     * @param roleId     角色ID
     * @param roleName   角色名称
     * @param serverId   服务器ID
     * @param serverName 服务器名称
     */
    @Override
    public void setRoleAndServer(Context context, String roleId, String roleName, int serverId, String serverName) {
        // 客服信息
        FloatView.KEFUINFO.setRoleId(roleId);
        // The role and server values feed the customer service page through FloatView.KEFUINFO and
        // the pay module through PayHelper.
        FloatView.KEFUINFO.setRoleName(roleName);
        FloatView.KEFUINFO.setServerId(serverId);
        FloatView.KEFUINFO.setServerName(serverName);

        PayHelper.getInstance(context).setRoleInfo(roleId, roleName, serverId, serverName);

        // dfga start
        HashMap<String, String> data = CommonParams.buildParams(context);
        // The event carries the role id and the server id as text; role and server names are not
        // included.
        data.put("roleid", roleId);
        data.put("serverid", String.valueOf(serverId));
        DfgaPlatformHelper.getInstance().uploadTaskEvent(context, 1, "roleLoginSuccess", data);
    }


    @Override
    public void startScanCode(final Context context) {
        // 检测用户是否登录
        final Account account = CorePlatform.getInstance().getAccount(context);
        // Requires an account flagged as the current login account; otherwise the method returns
        // with no toast.
        if (account == null || !account.isCurrentLoginAccount()) {
            return;
        }

        PermissionHelper.requestCameraPermission(context, new PermissionHelper.PermissionResultListener() {
            @Override
            public void onPermissionResult(boolean allow) {
                if (allow) {
                    // Token verification gates the scanner: success opens ScanCodeActivity,
                    // failure shows a toast.
                    VerifyLoginTask.Callback callback = new VerifyLoginTask.Callback() {
                        @Override
                        public void onSuccess() {
                            ScanCodeActivity.start(context);
                        }

                        @Override
                        public void onFail(ApiResponse<Object> response) {
                            // 验证失败
                            ToastUtil.show(context, ResourceHelper.getString(context, "lib_verify_failed"));
                        }
                    };
                    VerifyLoginTask verifyLoginTask =
                            new VerifyLoginTask(context, account.getUserId(), account.getToken(),
                                    true, false, callback);

                    if (context != null) {
                        // loading信息
                        verifyLoginTask.setLoadingMessage(
                                ResourceHelper.getString(context, "lib_loading_wait_msg"));
                        // Runs with a loading message that cannot be cancelled, so the user waits
                        // until verification finishes.
                        verifyLoginTask.setCancelable(false);
                        verifyLoginTask.execute();
                    }
                }
            }
        });
    }

    @Override
    public void validateQrCode(final Context context, final String qrCodeValue) {
        // Errors show the server message as a toast; a code that is not valid produces nothing.
        new ScanCodeTask(context, qrCodeValue, new ScanCodeTask.Callback() {
            @Override
            public void onScanError(int code, String message) {
                ToastUtil.show(context, message);
            }

            @Override
            public void onScanSuccess(ScanCodeInfo info) {
                if (info.isValid()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("scan_code_gamename", info.getGameName());
                    bundle.putString("scan_code_qrvalue", qrCodeValue);
                    bundle.putString("scan_code_pcappid", info.getPcAppId());
                    Intent intent = ScanCodeActivity.createIntent(context, PcLoginConfirmFragment.class, bundle);
                    // NEW_TASK is set because context may not be an Activity, and Android requires
                    // this flag when starting an activity from a non-Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }).execute();
    }

    @Override
    public void validateQrCode(Context context, final String qrCodeValue, final EvdavanPlatform.OnQrCodeValidateListener listener) {
        // Three outcomes: a valid code opens the PC login confirm page, as in the other overload.
        // An authorized but not valid code hands the user id and token to the listener. Anything
        // else, or no listener, does nothing.
        new ScanCodeTask(context, qrCodeValue, new ScanCodeTask.Callback() {
            @Override
            public void onScanSuccess(ScanCodeInfo info) {
                if (info.isValid()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("scan_code_gamename", info.getGameName());
                    bundle.putString("scan_code_qrvalue", qrCodeValue);
                    bundle.putString("scan_code_pcappid", info.getPcAppId());
                    Intent intent = ScanCodeActivity.createIntent(context, PcLoginConfirmFragment.class, bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (info.isAuthorized() && listener != null) {
                    UserAuthInfo authInfo = new UserAuthInfo(info.getUserId(), info.getToken());
                    listener.onValidateSuccess(authInfo);
                }
            }

            @Override
            public void onScanError(int code, String message) {
                // A null listener drops scan errors silently; unlike the other overload, no toast
                // is shown.
                if (listener != null) {
                    listener.onFail(code, message);
                }
            }
        }).execute();
    }

    @Override
    public void queryAuthResult(Context context, String qrValue, final EvdavanPlatform.OnQueryAuthResultListener listener) {
        // Both outcomes are forwarded to the listener when there is one, and are otherwise
        // dropped.
        AuthUiHelper.queryAuthResult(context, qrValue, new ResultCallback<UserAuthResult>() {
            @Override
            public void onSuccess(UserAuthResult userAuthResult) {
                if (listener != null) {
                    listener.onQuerySuccess(userAuthResult);
                }
            }

            @Override
            public void onFail(int errorNo, String msg) {
                if (listener != null) {
                    listener.onQueryFail(errorNo, msg);
                }
            }
        });
    }

    /**
     * Static and holding only a context, so it reads the static cloudGameMode at the moment
     * verification finishes, not when the login began.
     */
    private static class LoginCallback implements VerifyLoginTask.Callback {

        private final Context context;

        private LoginCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess() {
            // Token验证成功
            CorePlatform.getInstance().onLoginSuccess(context, CorePlatform.getInstance().getAccount(context));

            // The float window is shown only from a live Activity; other contexts or a finishing
            // Activity skip it.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                // Activity未关闭，显示浮窗
                FloatWindowSwitch.getInstance().show(context);
            }
        }

        @Override
        public void onFail(ApiResponse<Object> response) {
            // Token验证失败：云游戏模式下登出，否则启动登录界面
            if (cloudGameMode) {
                // In cloud mode the response message is toasted when it is non-empty, then the
                // account is cleared and result code 5 reported, the same steps as logoutAccount
                // without its event; with no account nothing happens.
                Account account = CorePlatform.getInstance().getAccount(context);
                if (account != null) {
                    String errMsg = response.getMessage();
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtil.show(context, errMsg);
                    }

                    CorePlatform.getInstance().clearAccount(context, account);
                    CorePlatform.getInstance().handleLoginResult(context, 5);
                }
            } else {
                LoginManager.getInstance().startLogin(context);
            }
        }
    }
}
