/*
 * Runs a one-tap phone-number login through GenAuthnHelper and reports the outcome to the
 * inherited callback. authorize reads the app id and key from the ad config, sets up the helper
 * and its theme, then asks the helper for the network type. Type 1 first pre-fetches phone info
 * and then always goes on to the login page; any other type opens the login page directly. Both
 * requests share one token listener that dispatches on request codes 1000 and 1001. Analytics
 * events are uploaded at each step, and closeAuthPage closes both the helper's page and the
 * current activity.
 */
package com.evdavan.sdk.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenBackPressedListener;
import com.cmic.gen.sdk.view.GenCheckBoxListener;
import com.cmic.gen.sdk.view.GenLoginClickListener;
import com.cmic.gen.sdk.view.GenLoginPageInListener;
import com.evdavan.pay.util.DfgaPlatformHelper;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanConfig;
import com.evdavan.sdk.bean.AdInfo;
import com.evdavan.sdk.bean.AuthResult;
import com.evdavan.sdk.bean.AuthToken;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.network.JsonParser;
import com.evdavan.sdk.ui.ActivityManager;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class OneKeyAuthHandler extends BaseAuthHandler {

    /**
     * Passed to buildEventParams for every analytics event this handler uploads. The success
     * token's type is a separate literal with the same value.
     */
    private int authRequestCode = 101;

    /**
     * Set from the ad config in authorize and sent with every getPhoneInfo and loginAuth call, so
     * neither request may run before authorize has filled them.
     */
    private String appId;
    private String appKey;

    /**
     * authHelper is assigned in initSdk and themeBuilder in buildThemeConfig, which initSdk calls;
     * setupAuthView later extends the same builder, so initSdk must run before any request.
     */
    private GenAuthnHelper authHelper;
    private GenAuthThemeConfig.Builder themeBuilder;

    @Override
    public void authorize(Activity activity) {
        super.authorize(activity);

        Logger.info("OneKeyAuthHandler", "authorize start");
        final AdInfo adInfo = EvdavanConfig.getInstance().getAdInfo(activity);
        // Without an ad config the flow stops with code -2 before the helper is touched.
        if (adInfo == null) {
            if (callback != null) {
                callback.onFail(-2, "一键认证参数未配置");
            }
            return;
        }

        appId = adInfo.getAppId();
        appKey = adInfo.getAppKey();

        // Runs on every authorize call, so the page-in listener is registered again and the theme
        // is rebuilt from scratch each time.
        initSdk();

        // If the network-type lookup fails, getNetworkType returns 0, which falls to the default
        // branch and opens the login page with no pre-fetch.
        int type = getNetworkType();
        Logger.info("OneKeyAuthHandler", "authorize: " + type);
        switch (type) {
            case 1:
                requestPhoneInfo();
                break;
            default:
                requestLoginAuth();
                break;
        }
    }

    private void initSdk() {
        GenAuthnHelper.setDebugMode(Logger.isDebugEnabled());
        authHelper = GenAuthnHelper.getInstance(context);
        // Request timeout of 4000 ms for the helper's calls.
        authHelper.setOverTime(4000L);

        /* 授权界面加载完成的回调 */
        authHelper.setPageInListener(new GenLoginPageInListener() {
            @Override
            public void onLoginPageInComplete(String resultCode, JSONObject jsonObj) {
                Logger.info("OneKeyAuthHandler", "onLoginPageInComplete: resultCode = " + resultCode);
                // The loading indicator shown by requestLoginAuth is hidden for every page-in
                // result, not only a successful one.
                hideLoading();

                // Only result code 200087 counts as the page having opened for analytics; any
                // other code just hides the loading indicator.
                if("200087".equals(resultCode)){
                    HashMap<String, String> map = CommonParams.buildEventParams(context, authRequestCode);
                    DfgaPlatformHelper.getInstance().uploadEvent(context, "openOneClickAuthView", map);
                    Logger.debug("OneKeyAuthHandler", "page in: " + (jsonObj != null ? jsonObj.toString():"null"));
                }
            }
        });

        buildThemeConfig();

        Logger.info("OneKeyAuthHandler", "sdk version : quick_login_android_5.9.6");
    }

    /**
     * Builds the base look and listeners and applies them at once. Layout settings such as the
     * content view, offsets and window mode are added afterwards by setupAuthView on this same
     * builder.
     */
    private void buildThemeConfig() {
        String signText = ResourceHelper.getString(context, "lib_sign_in_to_agree");
        themeBuilder = new GenAuthThemeConfig.Builder()
                /* 设置手机号参数 */
                .setNumberSize(24, false)
                .setNumberColor(ResourceHelper.getColor(context, "evdavan_login_text_color"))
                /* 授权页登录按钮设置 */
                .setLogBtnText(ResourceHelper.getString(context, "lib_one_key_auth_phone"), ResourceHelper.getColor(context, "evdavan_login_btn_text_color"), 15, false)
                .setLogBtnImgPath("evdavan_btn_fast_login_bg")
                /* 授权页用户点击返回监听 */
                .setGenBackPressedListener(new GenBackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        // Back press reports a cancel only; unlike the close button, it does not
                        // call closeAuthPage.
                        Logger.info("OneKeyAuthHandler", "onBackPressed: ");
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                /* 登录按钮的监听回调 */
                .setLogBtnClickListener(new GenLoginClickListener() {
                    @Override
                    public void onLoginClickStart(Context context, JSONObject jsonObject) {
                        Logger.info("OneKeyAuthHandler", "onLoginClickStart: " + jsonObject);
                        // The dialog uses the login page's context, while the string is looked up
                        // through the handler's own context.
                        showLoading(context, ResourceHelper.getString(OneKeyAuthHandler.this.context, "lib_login_tips"));
                    }

                    @Override
                    public void onLoginClickComplete(Context context, JSONObject jsonObject) {
                        // The token does not arrive here; it comes later through tokenListener
                        // under request code 1001.
                        resetLoading();

                        HashMap<String, String> map = CommonParams.buildEventParams(OneKeyAuthHandler.this.context, authRequestCode);
                        DfgaPlatformHelper.getInstance().uploadEvent(OneKeyAuthHandler.this.context, "clickOneClickAuthButton", map);

                        Logger.info("OneKeyAuthHandler", "onLoginClickComplete: " + jsonObject);
                    }
                })
                /* 授权页隐私协议页面参数配置 */
                .setPrivacyAlignment((signText + "$$运营商条款$$、示例游戏用户协议和示例游戏个人信息保护政策"),
                                     "示例游戏用户协议",
                                     "https://www.game-publisher.example/safestatic/contract.html",
                                      "示例游戏个人信息保护政策",
                                     "https://www.game-publisher.example/safestatic/privacy.html",
                                      "", "" , "", ""

                ).setCheckTipText("")
                .setGenCheckBoxListener(
                        new GenCheckBoxListener() {
                            @Override
                            public void onLoginClick(Context context, JSONObject jsonObject) {
                                // Shows the reminder to accept the terms, then uploads both a
                                // click event and a contract-disagree event built from one shared
                                // params map.
                                ToastUtil.show(context, ResourceHelper.getString(OneKeyAuthHandler.this.context, "lib_please_check_terms"));
                                HashMap<String, String> map = CommonParams.buildEventParams(OneKeyAuthHandler.this.context, authRequestCode);
                                DfgaPlatformHelper.getInstance().uploadEvent(OneKeyAuthHandler.this.context, "clickOneClickAuthButton", map);
                                DfgaPlatformHelper.getInstance().uploadEvent(OneKeyAuthHandler.this.context, "disagreeOneClickAuthContract", map);
                            }
                        }
                )
                .setPrivacyText(11, ResourceHelper.getColor(context, "evdavan_login_privacy_text_color"), ResourceHelper.getColor(context, "evdavan_login_privacy_link_text_color"), false, false)
                /* 勾选框位置、图片及宽高 */
                .setCheckBoxLocation(0)
                .setCheckBoxImgPath("evdavan_agree_privacy_checked", "evdavan_agree_privacy_normal", 13, 13)
        ;
        // The theme applied here holds only the base settings; requestLoginAuth applies it again
        // once setupAuthView has added the layout.
        authHelper.setAuthThemeConfig(themeBuilder.build());
    }

    private View buildAuthView() {
        // Inflation falls back from the top activity's context, to the platform context, to the
        // handler's own context; resource ids are still looked up with the handler's context.
        Context activity = ActivityManager.getInstance().getTopContext();
        if (activity == null) activity = CorePlatform.getInstance().getContext();
        if (activity == null) activity = context;

        LayoutInflater inflater = LayoutInflater.from(activity);
        int resId = ResourceHelper.getLayoutId(context, "lib_auth_one_key_layout");
        View view = inflater.inflate(resId, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView closeImg = view.findViewById(ResourceHelper.getViewId(context, "login_close"));
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by the X reports a cancel and then closes both the helper page and the
                // current activity.
                DfgaPlatformHelper.getInstance().uploadEvent(v.getContext(), "closeOneClickAuthView", CommonParams.buildParams());
                if (callback != null) {
                    callback.onCancel();
                }
                closeAuthPage(context);
            }
        });
        return view;
    }

    private int getNetworkType() {
        // Any failure leaves 0: an exception from the helper, a missing "networktype" key or a
        // non-numeric value all do.
        int type = 0;
        try {
            JSONObject networkType = authHelper.getNetworkType(context);
            type = Integer.parseInt(networkType.getString("networktype"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Shared by both requests: requestPhoneInfo passes code 1000 and requestLoginAuth passes 1001,
     * and any other code is only logged. The loading indicator is hidden first in every case.
     */
    private final GenTokenListener tokenListener = new GenTokenListener() {
        @Override
        public void onGetTokenComplete(int SDKRequestCode, JSONObject jObj) {
            hideLoading();
            Logger.info("OneKeyAuthHandler", "onGetTokenComplete: SDKRequestCode = " + SDKRequestCode);
            switch (SDKRequestCode) {
                case 1000:
                    processGetPhoneInfo(jObj);
                    break;
                case 1001:
                    processLoginAuth(jObj);
                    break;
                default:
                    Logger.error("OneKeyAuthHandler", "onGetTokenComplete: invalid request code: " + SDKRequestCode);
                    break;
            }
        }

        // The pre-fetch result only feeds analytics. Any result, success, failure, none or an
        // unparsable one, continues to requestLoginAuth.
        private void processGetPhoneInfo(JSONObject object) {
            AuthResult result = null;
            if (object != null) {
                Logger.debug("OneKeyAuthHandler", "processGetPhoneInfo: jObj = " + object);
                result = JsonParser.fromJson(object.toString(), AuthResult.class);
            }
            if (result != null) {
                // Code 103000 alone does not count as success: desc, message or resultDesc must
                // also be exactly "true". For example, code 103000 with desc "false" uploads the
                // failed event with errorCode "103000".
                if (result.getResultCode() == 103000) {
                    // 成功获取掩码
                    if ("true".equals(result.getDesc()) || "true".equals(result.getMessage()) || "true".equals(result.getResultDesc())) {
                        HashMap<String, String> map = CommonParams.buildEventParams(context, authRequestCode);
                        DfgaPlatformHelper.getInstance().uploadEvent(context, "OneClickAuthGetTicketSuccess", map);
                        Logger.info("OneKeyAuthHandler", "processGetPhoneInfo:  success: " + result.getPhoneInfo());
                    } else {
                        HashMap<String, String> map = CommonParams.buildEventParams(context, authRequestCode);
                        map.put("failreason", buildFailReason(result));
                        map.put("errorCode", String.valueOf(result.getResultCode()));
                        DfgaPlatformHelper.getInstance().uploadEvent(context, "OneClickAuthGetTicketFailed", map);
                        Logger.info("OneKeyAuthHandler", "processGetPhoneInfo: fail: " + result.getPhoneInfo());
                    }
                } else {
                    HashMap<String, String> map = CommonParams.buildEventParams(context, authRequestCode);
                    map.put("failreason", buildFailReason(result));
                    map.put("errorCode", String.valueOf(result.getResultCode()));
                    DfgaPlatformHelper.getInstance().uploadEvent(context, "OneClickAuthGetTicketFailed", map);
                    Logger.warn("OneKeyAuthHandler", "processGetPhoneInfo: fail: " + result.getResultCode() + " -- " + result.getDesc());
                }
            }
            requestLoginAuth();
        }

        // Outcomes are: a null or unparsable result gives onFail(-2); 103000 with a token gives
        // onSuccess and closes the page; 103000 with an empty token gives onFail(-2) and leaves
        // the page open; 200020 is only logged; any other code uploads a failed event, calls
        // onFail with the result code and desc, and quits the helper's page.
        private void processLoginAuth(JSONObject object) {
            AuthResult result = null;
            if (object != null) {
                Logger.debug("OneKeyAuthHandler", "processLoginAuth: jObj received");
                result = JsonParser.fromJson(object.toString(), AuthResult.class);
            }
            if (result == null) {
                if (callback != null) {
                    callback.onFail(-2, "授权信息为空");
                }
            } else if (result.getResultCode() == 103000) {
                // 成功
                if (!TextUtils.isEmpty(result.getToken())) {

                    HashMap<String, String> map = CommonParams.buildEventParams(context, authRequestCode);
                    map.put("authType", String.valueOf(result.getAuthType()));
                    map.put("authTypeDes", String.valueOf(result.getAuthTypeDes()));
                    DfgaPlatformHelper.getInstance().uploadEvent(context, "OneClickThirdAuthSuccess", map);

                    final String token = result.getToken();
                    if(callback != null) {
                        AuthToken authToken = new AuthToken();
                        authToken.token = token;
                        // The type is fixed at 101 here rather than read from authRequestCode.
                        authToken.type = 101;
                        callback.onSuccess(authToken);
                    }
                    closeAuthPage(context);
                    Logger.info("OneKeyAuthHandler", "processLoginAuth: success");
                } else {
                    if (callback != null) {
                        callback.onFail(-2, "Token为空");
                    }
                    Logger.warn("OneKeyAuthHandler", "processLoginAuth: fail token is null");
                }
            } else if (result.getResultCode() == 200020) {
                // 一键登录activity关闭
                Logger.warn("OneKeyAuthHandler", "processLoginAuth: activity close: ");
            } else {
                Logger.warn("OneKeyAuthHandler", "processLoginAuth: result desc: " + result.getResultDesc());

                HashMap<String, String> map = CommonParams.buildEventParams(context, authRequestCode);
                map.put("errorCode", String.valueOf(result.getResultCode()));
                map.put("authType", String.valueOf(result.getAuthType()));
                map.put("authTypeDes", result.getAuthTypeDes());
                map.put("failreason", buildFailReason(result));
                DfgaPlatformHelper.getInstance().uploadEvent(context, "OneClickThirdAuthFailed", map);

                if (callback != null) {
                    callback.onFail(result.getResultCode(), result.getDesc());
                }
                // 失败后销毁授权界面
                authHelper.quitAuthActivity();
                Logger.warn("OneKeyAuthHandler", "processLoginAuth: result code: " + result.getResultCode());
            }
        }
    };

    /**
     * Joins desc, resultDesc and message, putting "_" after each non-empty one of the first two.
     * For example, desc "a", an empty resultDesc and message "m" give "a_m"; desc "a" alone gives
     * "a_"; all empty gives "".
     */
    private String buildFailReason(AuthResult result) {
        String reason = result.getDesc();
        if(TextUtils.isEmpty(reason)) {
            reason = "";
        } else {
            reason = reason + "_";
        }
        String resultDesc = result.getResultDesc();
        if(TextUtils.isEmpty(resultDesc)) {
            resultDesc = "";
        } else {
            resultDesc = resultDesc + "_";
        }
        String message = result.getMessage();
        if(TextUtils.isEmpty(message)) {
            message = "";
        }

        return reason + resultDesc + message;
    }

    /**
     * 取号接口
     */
    private void requestPhoneInfo() {
        // The result returns to tokenListener under code 1000, whose handler then calls
        // requestLoginAuth. The loading indicator is shown after the call is issued.
        authHelper.getPhoneInfo(appId, appKey, tokenListener, 1000);
        showLoading(ResourceHelper.getString(context, "lib_getting_info"));
    }

    private void requestLoginAuth() {
        // A fresh content view is built on each call, and the shared builder is then rebuilt so
        // the helper sees the new layout before loginAuth starts.
        setupAuthView();
        authHelper.setAuthThemeConfig(themeBuilder.build());
        authHelper.loginAuth(appId, appKey, tokenListener, 1001);
        showLoading(ResourceHelper.getString(context, "lib_getting_info"));
    }

    private void setupAuthView() {
        // The numbers place the number field, button and privacy text inside a 340 by 450 popup
        // window; they take effect only when requestLoginAuth builds the theme again.
        View view = buildAuthView();

        themeBuilder.setAuthContentView(view)
                //设置号码栏的纵向偏移值
                .setNumFieldOffsetY(135)
                //设置登录按钮的纵向偏移值
                .setLogBtnOffsetY(192)
                //设置登录按钮的左右边距
                .setLogBtnMargin(31, 31)
                //设置隐私条款的左右边距
                .setPrivacyMargin(31, 31)
                //设置隐私条款的纵向偏移值
                .setPrivacyOffsetY(262)
                //设置授权页弹窗模式及宽高
                .setAuthPageWindowMode(340, 450);
    }

    public static void closeAuthPage(Context context) {
        // Static, so it works from any context: it quits the helper's page through the
        // application-context instance, then finishes whichever activity ActivityManager reports
        // as current, unless that activity is already finishing.
        GenAuthnHelper.getInstance(context.getApplicationContext()).quitAuthActivity();
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if(activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
