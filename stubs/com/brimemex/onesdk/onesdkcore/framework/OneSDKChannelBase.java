/*
 * A test channel subclasses this and fills in the abstract hooks; attach and then init store the
 * activity and the config maps, and login and logout pass through to the channel's Impl methods.
 * The OneSDK account lives on the one dev facade. loginOneSDK sets it from the channel id and uid,
 * or clears it when the uid or token is empty, and both logout paths clear it. pay refuses without
 * that account, then builds the order id from the channel id, onPayInit's order number and a
 * running count: a channel with id 5 and order number "N1" gets "5_N1_1" on its first pay. The
 * lifecycle methods only call onComplete.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback.ICompleteCallback;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback.IExitCallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKIdentification;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseLoginParams;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.util.HashMap;

/** Stand-in for the OneSDK framework's channel base: hosts one channel on the game's activity, passes the framework's calls to it, keeps the OneSDK user and order id. */
public abstract class OneSDKChannelBase {

    private static final String TAG = "OneSDKChannelBase";

    private Activity activity;
    private HashMap<String, Param> initConfig;
    private HashMap<String, Param> loginConfig;
    private final OneSDKDevFacade devFacade = new OneSDKDevFacade();
    private IChannelLogout logoutListener;
    private String oneSDKOrderId;
    private int orderCount;

    public abstract OneSDKDevConfig initOneSDKDevEnv();

    public abstract String getChannelVersion();

    public abstract int getChannelId();

    public abstract String getChannelName();

    public abstract int getMainChannelId();

    protected abstract String getLoginSchemeVersion();

    public abstract ConfigReader getConfigReader();

    public abstract void onInitImpl(IChannelInit callback);

    public abstract void onLoginImpl(IChannelLogin callback);

    public abstract BaseOrderParams onPayInit(OneSDKOrderParams orderParams);

    public abstract void onPayImpl(OneSDKOrderParams orderParams, String orderParamsJsonStr, IChannelPay callback);

    public abstract void onLogoutImpl(IChannelLogout callback);

    protected abstract void submitCreateRoleUserinfo(OneSDKUserInfo userInfo, ICompleteCallback callback);

    protected abstract void submitEnterServerUserinfo(OneSDKUserInfo userInfo, ICompleteCallback callback);

    protected abstract void submitLevelUpUserinfo(OneSDKUserInfo userInfo, ICompleteCallback callback);

    protected abstract OneSDKIdentification getChannelIdentification();

    public abstract boolean onKeyDown(int keyCode, KeyEvent event, IExitCallback callback);

    @Deprecated
    public abstract void commonCallFunction(String className, String function, Class[] classes, OneSDKParam param, IOneSDKListener... listeners);

    public abstract void commonCallFunction(String function, OneSDKParam param, IOneSDKListener... listeners);

    @Deprecated
    public abstract boolean commonIsSupportFunction(String className, String function);

    public abstract boolean commonIsSupportFunction(String function);

    /** The channel's activity, needed by getConfigReader and onCreate before init. */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void init(HashMap<String, Param> initConfig, HashMap<String, Param> loginConfig, IChannelInit callback) {
        this.initConfig = initConfig;
        this.loginConfig = loginConfig;
        OneSDKDevConfig dev = initOneSDKDevEnv();
        LogUtil.d(TAG, getChannelName() + " " + getChannelVersion() + ", id " + getChannelId() + ", main id " + getMainChannelId()
                + ", login scheme " + getLoginSchemeVersion() + ", " + dev.getNetMode() + ", " + dev.getLocaleMode());
        onInitImpl(callback);
    }

    public void login(IChannelLogin callback) {
        onLoginImpl(callback);
    }

    public void pay(OneSDKOrderParams orderParams, String orderParamsJsonStr, IChannelPay callback) {
        // An order belongs to a OneSDK user.
        if (devFacade.getAccount() == null) {
            callback.onCommonChannelPayFail(-1, "no OneSDK user logged in");
            return;
        }
        oneSDKOrderId = getChannelId() + "_" + onPayInit(orderParams).getOrderNum() + "_" + (++orderCount);
        onPayImpl(orderParams, orderParamsJsonStr, callback);
    }

    public void logout(final IChannelLogout callback) {
        onLogoutImpl(new IChannelLogout() {
            @Override
            public void onChannelLogoutSucceed() {
                devFacade.setAccount(null);
                callback.onChannelLogoutSucceed();
            }
        });
    }

    /** Hears the logouts the channel's platform starts itself. */
    public void setLogoutListener(IChannelLogout logoutListener) {
        this.logoutListener = logoutListener;
    }

    /** For hosts outside the channel's package. */
    public void submitCreateRole(OneSDKUserInfo userInfo, ICompleteCallback callback) {
        submitCreateRoleUserinfo(userInfo, callback);
    }

    public void submitEnterServer(OneSDKUserInfo userInfo, ICompleteCallback callback) {
        submitEnterServerUserinfo(userInfo, callback);
    }

    public void submitLevelUp(OneSDKUserInfo userInfo, ICompleteCallback callback) {
        submitLevelUpUserinfo(userInfo, callback);
    }

    /** The player's real-name record, as the channel reports it. */
    public OneSDKIdentification getIdentification() {
        return getChannelIdentification();
    }

    public OneSDKDevFacade initOneSDKDevFacade() {
        return devFacade;
    }

    /** The OneSDK order id of the latest pay call. */
    public String getOneSDKOrderId() {
        return oneSDKOrderId;
    }

    public void onCreate(Bundle savedInstanceState, ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onResume(ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onRestart(ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onAttachedToWindow(ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onPause(ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onDestroy(ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onRelease(ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ICompleteCallback callback) {
        callback.onComplete();
    }

    protected Activity getActivity() {
        return activity;
    }

    protected HashMap<String, Param> getInitConfig() {
        return initConfig;
    }

    protected HashMap<String, Param> getLoginConfig() {
        return loginConfig;
    }

    /** Exchanges the channel's uid and token for the OneSDK user "<channel id>_<uid>". */
    protected void loginOneSDK(Activity activity, BaseLoginParams loginParams, IOneSDKChannelLogin callback) {
        String uid = loginParams.getChannelUid();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(loginParams.getChannelToken())) {
            devFacade.setAccount(null);
            callback.onOneSDKChannelLoginFailed(-1, "channel uid or token is empty");
            return;
        }
        devFacade.setAccount(new OneSDKAccount(getChannelId() + "_" + uid));
        callback.onOneSDKChannelLoginSucceed(devFacade.getAccount().getUserId());
    }

    protected void onesdkChannelLogoutSuccess() {
        devFacade.setAccount(null);
        if (logoutListener != null) {
            logoutListener.onChannelLogoutSucceed();
        }
    }
}
