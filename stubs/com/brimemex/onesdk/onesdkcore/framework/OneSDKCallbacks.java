/*
 * Each callback only appends a fixed phrase, with its code and for some its message, to heard, so
 * a test can compare the whole sequence in order.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the OneSDK framework's side of a channel's callbacks: each one heard is kept, in order. */
public class OneSDKCallbacks implements IChannelInit, IChannelLogin, IChannelPay, IChannelLogout,
        IOneSDKAPICallback.ICompleteCallback, IOneSDKAPICallback.IExitCallback, IOneSDKListener {

    public final List<String> heard = new ArrayList<String>();

    protected void hear(String callback) {
        heard.add(callback);
    }

    @Override
    public void onChannelInitSucceed() {
        hear("init succeeded");
    }

    @Override
    public void onChannelInitFail(String msg) {
        hear("init failed " + msg);
    }

    @Override
    public void onCommonChannelLoginSucceed() {
        hear("channel login succeeded");
    }

    @Override
    public void onCommonChannelLoginFail(int code, String msg) {
        hear("channel login failed " + code);
    }

    @Override
    public void onCommonChannelLoginCancelled() {
        hear("channel login cancelled");
    }

    @Override
    public void onOneSDKLoginSucceed() {
        hear("OneSDK login succeeded");
    }

    @Override
    public void onOneSDKLoginFail(int code, String msg) {
        hear("OneSDK login failed " + code + " " + msg);
    }

    @Override
    public void onCommonChannelPaySucceed() {
        hear("pay succeeded");
    }

    @Override
    public void onCommonChannelPayFail(int code, String msg) {
        hear("pay failed " + code);
    }

    @Override
    public void onCommonChannelPayCancelled() {
        hear("pay cancelled");
    }

    @Override
    public void onCommonChannelPayUnknow(String msg) {
        hear("pay unknown " + msg);
    }

    @Override
    public void onChannelLogoutSucceed() {
        hear("logout succeeded");
    }

    @Override
    public void onComplete() {
        hear("complete");
    }

    @Override
    public void onGameHasExitView() {
        hear("the game shows its exit view");
    }

    @Override
    public void onOneSDKListenerCallBack(int code, String msg) {
        hear("function answer " + code + " " + msg);
    }
}
