/*
 * Shared singleton between the game's login calls and CorePlatform. startLogin picks WeChat
 * sign-in or the login page. onAccountLogin turns an accepted account into the saved current one
 * and reports it to CorePlatform, and the other on* methods show the welcome and upload the login,
 * cancel and logout events. The only state kept here is the identification listener; the account
 * itself lives in CorePlatform and AccountDao. The WeChat path ends in onAccountLogin on success
 * and in CorePlatform.cancelLogin on every failure, including having no activity.
 */
package com.evdavan.sdk.manager;

import android.app.Activity;
import android.content.Context;

import com.evdavan.pay.util.DfgaPlatformHelper;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanConfig;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.floatwindow.FloatWindowSwitch;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.ActivityManager;
import com.evdavan.sdk.ui.AsyncTaskBase;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.EvdavanLoginFragment;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.stubwechat.WeChatSignIn;

import java.util.HashMap;

/** The login flows behind the game's calls, what a login answer does to the state, and their events. */
public class LoginManager {

    /** Whether a page was opened by a normal login (not a third-party or fast one). */
    public interface LoginModeProvider {
        boolean isNormalLogin();
    }

    private static final LoginManager INSTANCE = new LoginManager();

    private EvdavanPlatform.OnIdentificationStateListener identificationStateListener;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The third-party sign-in when doThirdLogin asked for one, else the account login page. */
    public void startLogin(Context context) {
        // WeChat sign-in runs only when the status is THIRD_LOGIN_UNIQUE and the platform is
        // WEIXIN. Any other pairing, such as THIRD_LOGIN_UNIQUE with another platform, opens the
        // normal login page with the stored full-screen preference.
        if (CorePlatform.getInstance().getLoginStatus() == EvdavanPlatform.THIRD_LOGIN_UNIQUE
                && CorePlatform.getInstance().getThirdPlatform() == ThirdPlatform.WEIXIN) {
            startWeChatLogin(context);
        } else {
            ActivityLogin.startLoginPage(context, EvdavanLoginFragment.class,
                    EvdavanConfig.getInstance().isFullScreenPref(context));
        }
    }

    /**
     * A login the server accepted: the account becomes the current one (a new one is registered).
     * The float switch goes on here, as CorePlatform skips our onLoginSuccess for a fast login.
     */
    public void onAccountLogin(Context context, Account account) {
        account.setCurrentLoginAccount(true);
        account.setLoginTime(System.currentTimeMillis());
        // The account is saved already marked current and stamped with the login time, before
        // CorePlatform learns of it, so the stored list and the platform's account agree.
        AccountDao.getInstance(context).save(account);
        PreferenceManager.getInstance().setQrCodeAccountPlatform(context, account.getQrCodeAccountPlatform());
        CorePlatform.getInstance().setAccount(account);
        // The flag and the tip belong to the server's answer; a fast login reuses a stored account.
        boolean answered = !CorePlatform.getInstance().isFastLogin();
        if (account.isNewAccount() && answered) {
            // Registration is reported before the login-success call. Example: a new account on a
            // fast login skips this step and is only logged in.
            CorePlatform.getInstance().handleRegisterSuccess(context, CorePlatform.getInstance().getLoginStatus(), true, account);
        }
        // The tip variant runs only when the login was not fast and the tip is non-empty; in every
        // other case the plain success call runs.
        if (answered && !StringUtil.isEmpty(account.getLoginTip())) {
            CorePlatform.getInstance().onLoginSuccessWithTip(context, account, account.getLoginTip());
        } else {
            CorePlatform.getInstance().onLoginSuccess(context, account);
        }
        FloatWindowSwitch.getInstance().setEnabled(true);
    }

    /** After the game heard 1: the player is welcomed. */
    public void onLoginSuccess(Context context, boolean withTips) {
        Account account = CorePlatform.getInstance().getAccount(context);
        // The welcome toast is skipped when a tip was already shown or no account is current, but
        // the loginSuccess event is uploaded in both cases.
        if (!withTips && account != null) {
            ToastUtil.show(context, String.format(ResourceHelper.getString(context, "lib_login_welcome"), account.getDisplayName()));
        }
        DfgaPlatformHelper.getInstance().uploadEvent(context, "loginSuccess", CommonParams.buildAccountParams(account));
    }

    public void onLoginCancel(Context context, String loginType, String errMsg, String reason) {
        HashMap<String, String> params = CommonParams.buildParams();
        params.put("loginType", loginType);
        params.put("errMsg", errMsg);
        params.put("reason", reason);
        DfgaPlatformHelper.getInstance().uploadEvent(context, "loginCancel", params);
    }

    public void onLogout(Context context) {
        // Every page tracked by ActivityManager is finished before the logout event is uploaded.
        ActivityManager.getInstance().finishAll();
        DfgaPlatformHelper.getInstance().uploadEvent(context, "logoutSDK", CommonParams.buildParams());
    }

    public void setIdentificationStateListener(EvdavanPlatform.OnIdentificationStateListener listener) {
        // Only one listener is held; setting another replaces it, and null clears it.
        this.identificationStateListener = listener;
    }

    public EvdavanPlatform.OnIdentificationStateListener getIdentificationStateListener() {
        return identificationStateListener;
    }

    /** An allowed WeChat sign-in's code is turned into the account. */
    private void startWeChatLogin(final Context context) {
        // A non-Activity context falls back to ActivityManager's current activity, since authorize
        // takes an Activity. With neither, the login is cancelled before anything is hidden.
        Activity activity = context instanceof Activity ? (Activity) context : ActivityManager.getInstance().getCurrentActivity();
        if (activity == null) {
            CorePlatform.getInstance().cancelLogin("weixin", "no activity to sign in from");
            return;
        }
        // The SDK's login is hidden while the player answers in WeChat.
        CorePlatform.getInstance().hideLogin(context);
        WeChatSignIn.authorize(activity, new WeChatSignIn.Callback() {
            @Override
            public void onAuthResult(int errCode, final String code) {
                // Any errCode other than ERR_OK cancels the login, with the code written into the
                // reason.
                if (errCode != WeChatSignIn.ERR_OK) {
                    CorePlatform.getInstance().cancelLogin("weixin", "WeChat sign-in " + errCode);
                    return;
                }
                // The code is exchanged off the main thread, because AuthApi calls block; the
                // loading message is passed to the task.
                new AsyncTaskBase(context, ResourceHelper.getString(context, "lib_loading_wait_msg")) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return new AuthApi(context).weChatLogin(code);
                    }

                    @Override
                    protected void onSuccess(ApiResponse<?> response) {
                        // weChatLogin answers ApiResponse<Account>, so the data is cast back to
                        // Account and goes through the same path as any accepted login.
                        onAccountLogin(context, (Account) response.getData());
                    }

                    @Override
                    protected void onFail(ApiResponse<?> response) {
                        super.onFail(response);
                        // After the task's own failure handling, the login is cancelled with the
                        // server's message, so a refused exchange ends as a cancel.
                        CorePlatform.getInstance().cancelLogin("weixin", response.getMessage());
                    }

                    @Override
                    protected void onException(ApiResponse<?> response) {
                        // An exception takes the failure path too, so it also ends in cancelLogin.
                        onFail(response);
                    }
                }.execute();
            }
        });
    }
}
