/*
 * Checks that the current account has a bound phone or a real-name record, then runs the
 * verification steps that a server-supplied AuthConfig lists. prepareAuth takes the cached config
 * or fetches one, rebuilds the mobile step queue and hands off to dispatchAuth, which routes by
 * AuthType to the mobile path or the identity path. The mobile path polls steps from authQueue one
 * at a time and falls through to the next step whenever a one-key step cannot run or its provider
 * fails; the last error is reported only when the queue runs dry. The identity path runs one
 * identity step, chosen by a rotating index. The singleton's fields hold this state between calls,
 * and each stage uploads analytics events built from the account.
 */
package com.evdavan.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evdavan.pay.util.DeviceUtil;
import com.evdavan.pay.util.DfgaPlatformHelper;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AdInfo;
import com.evdavan.sdk.bean.AuthConfig;
import com.evdavan.sdk.bean.AuthToken;
import com.evdavan.sdk.bean.FaceAuthInfo;
import com.evdavan.sdk.bean.IdentityInfo;
import com.evdavan.sdk.EvdavanConfig;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.callback.ResultCallback;
import com.evdavan.sdk.lite.params.AuthType;
import com.evdavan.sdk.ui.login.ActivityAuthCode;
import com.evdavan.sdk.ui.auth.AuthCallback;
import com.evdavan.sdk.ui.auth.AuthDialog;
import com.evdavan.sdk.ui.auth.AuthUiHelper;
import com.evdavan.sdk.ui.auth.OneKeyAuthHandler;
import com.evdavan.sdk.ui.auth.SmsAuthHandler;
import com.evdavan.sdk.ui.auth.SmsVoiceAuthFragment;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 认证管理器：按服务端下发的认证配置，依次尝试手机验证和实名认证
 */
public class AuthManager {
    /**
     * volatile is required for the double-checked locking in getInstance, so that a thread never
     * sees a reference to a half-built instance.
     */
    private static volatile AuthManager instance;
    private final static String TAG = "UserAuthManager";

    /**
     * Mobile steps left for the current run. tryNextMobileAuth polls from this queue, so each step
     * is tried at most once per prepareAuth call. It stays empty until a config with authSteps has
     * been seen.
     */
    private Queue<AuthConfig.AuthStep> authQueue = new LinkedList<>();

    /**
     * Identity steps from the config. They are assigned only when prepareAuth fetches a config,
     * and read by authRealName and advanceIdentityIndex.
     */
    private List<AuthConfig.AuthStep> identityConfigs;

    /**
     * Position in identityConfigs of the next identity step to run. It wraps to 0 after the last
     * entry, so with two configs successive runs use 0, 1, 0.
     */
    private int identityIndex = 0;

    /**
     * The verify-code path replaces this value with its own wrapper through setAuthListener. The
     * other paths take their listener as a parameter and never read this field.
     */
    private EvdavanPlatform.OnAuthListener authListener;

    private AuthManager() {
    }

    /**
     * Lazy singleton: the outer check skips locking once the instance exists, and the inner check
     * stops two threads that both saw null from each creating an instance.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    public void setAuthListener(EvdavanPlatform.OnAuthListener authListener) {
        this.authListener = authListener;
    }

    public EvdavanPlatform.OnAuthListener getAuthListener() {
        return authListener;
    }

    /**
     * Same as prepareAuth with no QR value.
     */
    public void startAuth(Context context, AuthType type, EvdavanPlatform.OnAuthListener authListener) {
        prepareAuth(context, type, null, authListener);
    }

    /**
     * Uses the login config cached in EvdavanConfig if there is one. Otherwise it fetches the
     * config, caches it and then dispatches. If the fetch fails or returns no body, the listener
     * gets onAuthFail with the requested type and no step runs. The queue is rebuilt from
     * authSteps on every call, so steps polled in an earlier run are offered again.
     */
    public void prepareAuth(final Context context, final AuthType type, final String qrValue, final EvdavanPlatform.OnAuthListener authListener) {
        // A cached config skips the network round trip entirely. The fetch branch stores its
        // result here, so only the first call, or a call after the cache is cleared, waits on the
        // server.
        AuthConfig loginConfig = EvdavanConfig.getInstance().getLoginConfig();
        if (loginConfig == null) {
            final Account account = CorePlatform.getInstance().getAccount(context);
            HashMap<String, String> map = CommonParams.buildAccountParams(account);
            // The begin event is uploaded before the asynchronous fetch, so it is paired later
            // with either getAuthConfigSuccess or getAuthConfigFail.
            DfgaPlatformHelper.getInstance().uploadEvent(context, "getAuthConfigBegin", map);
            AuthUiHelper.fetchAuthConfig(context, new ResultCallback<AuthConfig>() {
                @Override
                public void onSuccess(AuthConfig data) {
                    // A successful response with a null body is treated as a failure, with code
                    // -1.
                    if (data != null) {
                        HashMap<String, String> map = CommonParams.buildAccountParams(account);
                        DfgaPlatformHelper.getInstance().uploadEvent(context, "getAuthConfigSuccess", map);

                        // The config is cached before dispatching, so a call made while this run
                        // is still in progress already takes the cached branch.
                        EvdavanConfig.getInstance().setLoginConfig(data);
                        List<AuthConfig.AuthStep> authSteps = data.steps.authSteps;
                        // When authSteps is null, the queue keeps whatever steps an earlier run
                        // left in it.
                        if (authSteps != null) {
                            authQueue = new LinkedList<>(authSteps);
                        }
                        identityConfigs = data.steps.identityConfigs;
                        // On the fetch path, authentication starts only inside this callback,
                        // after the server has replied.
                        dispatchAuth(context, qrValue, type, authListener);
                    } else {
                        HashMap<String, String> map = CommonParams.buildAccountParams(account);
                        map.put("error", "auth init Config is null");
                        DfgaPlatformHelper.getInstance().uploadEvent(context, "getAuthConfigFail", map);

                        if (authListener != null) {
                            authListener.onAuthFail(type, -1, "auth init Config is null");
                        }
                    }

                }

                @Override
                public void onFail(int code, String message) {
                    // The server's code and message reach the listener unchanged; the requested
                    // type is echoed back.
                    HashMap<String, String> map = CommonParams.buildAccountParams(account);
                    map.put("error", message);
                    DfgaPlatformHelper.getInstance().uploadEvent(context, "getAuthConfigFail", map);
                    if (authListener != null) {
                        authListener.onAuthFail(type, code, message);
                    }
                }
            });
        } else {
            List<AuthConfig.AuthStep> authSteps = loginConfig.steps.authSteps;
            if (authSteps != null) {
                authQueue = new LinkedList<>(authSteps);
            }

            // The cached branch does not touch identityConfigs, so it keeps the value from the
            // last fetch.
            dispatchAuth(context, qrValue, type, authListener);
        }
    }

    private void dispatchAuth(Context context, @Nullable String qrValue, AuthType type, EvdavanPlatform.OnAuthListener authListener) {
        // A type other than MOBILE or IDENTITY matches no case, so nothing runs and the listener
        // gets no call.
        switch (type) {
            case MOBILE:
                authMobile(context, qrValue, authListener);
                break;
            case IDENTITY:
                authRealName(context, qrValue, authListener);
                break;
        }
    }

    private void authMobile(final Context context, @Nullable final String qrValue, final EvdavanPlatform.OnAuthListener authListener) {
        // A phone must already be bound to the account before any mobile step is tried; otherwise
        // the run fails at once with 9002.
        Account account = CorePlatform.getInstance().getAccount(context);
        if (TextUtils.isEmpty(account.getPhone())) {
            HashMap<String, String> map = CommonParams.buildAccountParams(account);
            // The first configured step's type, when there is one.
            if (!authQueue.isEmpty()) {
                map.put("type", String.valueOf(authQueue.element().type));
            }
            map.put("error", "未绑定手机");
            DfgaPlatformHelper.getInstance().uploadEvent(context, "mobileAuthFail", map);

            if (authListener != null) {
                authListener.onAuthFail(AuthType.MOBILE, 9002, "未绑定手机");
            }
        } else {
            // An empty queue reports the failure at once.
            tryNextMobileAuth(context, qrValue, authQueue, authListener, 0, null);
        }
    }

    /**
     * Walks the step queue recursively, carrying the most recent failure in errorCode and message.
     * Example: with queue [101, 102] and no AdInfo, 101 is skipped and 102 opens the code page.
     * With queue [101], an AdInfo present and no SIM, authOneClick calls back with 8001, the queue
     * is empty on re-entry, and the listener gets onAuthFail(MOBILE, 8001, …).
     */
    private void tryNextMobileAuth(final Context context, final @Nullable String qrValue, final Queue<AuthConfig.AuthStep> authQueue, final EvdavanPlatform.OnAuthListener authListener, int errorCode, String message) {
        // poll removes the step, so each recursive call consumes one entry and the recursion ends
        // when the queue is empty.
        AuthConfig.AuthStep step = authQueue.poll();
        if (step != null) {
            // Steps 101 and 103 both need the AdInfo from EvdavanConfig. Without it the step is
            // skipped and the earlier error is kept.
            if (step.type == 101 || step.type == 103) {
                AdInfo adInfo = EvdavanConfig.getInstance().getAdInfo(context);
                Logger.info(TAG, "authMobile: oneKeySmsLoginInfo = " + adInfo);
                if (adInfo != null) {
                    authOneClick(context, step.type, qrValue, authQueue, authListener);
                } else {
                    tryNextMobileAuth(context, qrValue, authQueue, authListener, errorCode, message);
                }
            } else if (step.type == 102) {
                authByVerifyCode(context, qrValue, authQueue, authListener);
            } else {
                // An unknown step type is skipped and the earlier error is kept.
                Logger.warn(TAG, "authPhone: unknown auth type: " + step.type);
                tryNextMobileAuth(context, qrValue, authQueue, authListener, errorCode, message);
            }
        } else {
            if (authListener != null) {
                // A null message becomes an empty string. For example, a queue that is empty from
                // the start yields onAuthFail(MOBILE, 0, "").
                if (message == null) {
                    message = "";
                }
                authListener.onAuthFail(AuthType.MOBILE, errorCode, message);
            }
        }
    }

    /**
     * 一键认证
     */
    private void authOneClick(final Context context, final int type, @Nullable final String qrValue, final Queue<AuthConfig.AuthStep> authQueue, final EvdavanPlatform.OnAuthListener authListener) {

        // tryNextMobileAuth has already checked that this value is non-null before calling in.
        final AdInfo adInfo = EvdavanConfig.getInstance().getAdInfo(context);

        int simState = DeviceUtil.getSimState(context);
        // A SIM state of -1 falls through to the next step with error 8001 instead of opening a
        // provider dialog.
        if (simState == -1) {
            tryNextMobileAuth(context, qrValue, authQueue, authListener, 8001, "当前设备未插SIM卡");
        } else {
            AuthDialog authHandler;

            // Type 103 needs the app key and uses SmsAuthHandler; any other type reaching here
            // (101) needs the app id and uses OneKeyAuthHandler. A missing value moves on to the
            // next step with -2.
            if (type == 103) {
                if (TextUtils.isEmpty(adInfo.getAppKey())) {
                    tryNextMobileAuth(context, qrValue, authQueue, authListener, -2, "一键认证参数未配置");
                    return;
                }
                authHandler = new SmsAuthHandler();
            } else {
                if (TextUtils.isEmpty(adInfo.getAppId())) {
                    tryNextMobileAuth(context, qrValue, authQueue, authListener, -2, "一键认证参数未配置");
                    return;
                }
                authHandler = new OneKeyAuthHandler();
            }

            final Account account = CorePlatform.getInstance().getAccount(context);

            HashMap<String, String> map = CommonParams.buildAccountParams(account);
            map.put("type", String.valueOf(type));
            DfgaPlatformHelper.getInstance().uploadEvent(context, "mobileAuthBegin", map);

            // Only a provider failure continues down the queue. A server-side verification failure
            // reports straight to the listener, and a cancel ends the run, so the remaining steps
            // are never tried after either.
            authHandler.setCallback(new AuthCallback() {
                @Override
                public void onSuccess(AuthToken authToken) {

                    // The provider's token is checked by the server together with the account and
                    // qrValue. Authentication succeeds only if that check passes, not on the
                    // provider's success alone.
                    AuthUiHelper.verifyOneClickAuth(context, account, qrValue, authToken, new ResultCallback<Void>() {

                        @Override
                        public void onSuccess(Void unused) {

                            HashMap<String, String> map = CommonParams.buildTokenParams(context, authToken.token);
                            DfgaPlatformHelper.getInstance().uploadEvent(context, "OneClickAuthSuccess", map);

                            HashMap<String, String> map1 = CommonParams.buildAccountParams(account);
                            map1.put("type", String.valueOf(type));
                            DfgaPlatformHelper.getInstance().uploadEvent(context, "mobileAuthSuccess", map1);

                            if (authListener != null) {
                                authListener.onAuthSuccess(AuthType.MOBILE);
                            }

                        }

                        @Override
                        public void onFail(int code, String message) {

                            HashMap<String, String> map = CommonParams.buildTokenParams(context, authToken.token);
                            map.put("failreason", message);
                            DfgaPlatformHelper.getInstance().uploadEvent(context, "OneClickAuthFailed", map);

                            HashMap<String, String> map1 = CommonParams.buildAccountParams(account);
                            map1.put("type", String.valueOf(type));
                            map1.put("error", message);
                            DfgaPlatformHelper.getInstance().uploadEvent(context, "mobileAuthFail", map1);

                            if (authListener != null) {
                                authListener.onAuthFail(AuthType.MOBILE, code, message);
                            }

                        }
                    });
                }

                @Override
                public void onFail(int code, String message) {
                    tryNextMobileAuth(context, qrValue, authQueue, authListener, code, message);
                }

                @Override
                public void onCancel() {
                    if (authListener != null) {
                        authListener.onAuthCancel(AuthType.MOBILE);
                    }
                }
            });
            // The context must be an Activity; any other Context fails this cast with a
            // ClassCastException.
            authHandler.authorize((Activity) context);
        }
    }

    /**
     * 打开验证码页面进行手机认证
     */
    public void authByVerifyCode(final Context context, @Nullable final String qrValue, Queue<AuthConfig.AuthStep> authQueue, final EvdavanPlatform.OnAuthListener authListener) {

        // The page gets no listener directly. This wrapper adds the mobileAuthSuccess event with
        // type 102 on success, and forwards failure and cancel unchanged.
        final Account account = CorePlatform.getInstance().getAccount(context);

        EvdavanPlatform.OnAuthListener smsAuthListener = new EvdavanPlatform.OnAuthListener() {
            @Override
            public void onAuthSuccess(AuthType type) {
                HashMap<String, String> map1 = CommonParams.buildAccountParams(account);
                map1.put("type", String.valueOf(102));
                DfgaPlatformHelper.getInstance().uploadEvent(context, "mobileAuthSuccess", map1);
                if (authListener != null) {
                    authListener.onAuthSuccess(type);
                }
            }

            @Override
            public void onAuthFail(AuthType type, int error, String errorMsg) {
                if (authListener != null) {
                    authListener.onAuthFail(type, error, errorMsg);
                }
            }

            @Override
            public void onAuthCancel(AuthType type) {
                if (authListener != null) {
                    authListener.onAuthCancel(type);
                }
            }
        };

        // Stored on the singleton so that it can be reached through getAuthListener; the page is
        // started with only the bundle.
        setAuthListener(smsAuthListener);

        HashMap<String, String> map = CommonParams.buildAccountParams(account);
        map.put("type", String.valueOf(102));
        DfgaPlatformHelper.getInstance().uploadEvent(context, "mobileAuthBegin", map);

        Bundle bundle = new Bundle();
        // qrValue may be null and is passed to the page unchanged.
        bundle.putString("qr_value", qrValue);
        // Opens the code page with SmsVoiceAuthFragment as its content. The result arrives later,
        // through the stored listener.
        ActivityAuthCode.start(context, SmsVoiceAuthFragment.class, bundle);
    }

    private void authRealName(final Context context, @Nullable final String qrValue, final EvdavanPlatform.OnAuthListener authListener) {
        Account account = CorePlatform.getInstance().getAccount(context);
        // A missing identification object and an empty real name both count as "not verified" and
        // end the run with 9001.
        if (account.getIdentification() == null || StringUtil.isEmpty(account.getIdentification().getRealName())) {
            HashMap<String, String> map = CommonParams.buildAccountParams(account);
            // The type logged here comes from the mobile step queue, when it has a step.
            if (!authQueue.isEmpty()) {
                map.put("type", String.valueOf(authQueue.element().type));
            }
            map.put("error", "未实名认证");
            DfgaPlatformHelper.getInstance().uploadEvent(context, "mobileAuthFail", map);

            if (authListener != null) {
                authListener.onAuthFail(AuthType.IDENTITY, 9001, "未实名认证");
            }
        } else {
            // With no identity steps configured, nothing is started and the listener gets no call.
            if (identityConfigs != null && identityConfigs.size() > 0) {
                // The step is picked by the current identityIndex, which authIdentity advances
                // after starting it.
                authIdentity(context, qrValue, identityConfigs.get(identityIndex), authListener);
            }
        }
    }

    private void authIdentity(final Context context, @Nullable final String qrValue, final AuthConfig.AuthStep authStep, final EvdavanPlatform.OnAuthListener authListener) {

        final Account account = CorePlatform.getInstance().getAccount(context);

        // Wraps the caller's listener so that success and failure events are tagged with this
        // step's type; cancel is forwarded without an event.
        EvdavanPlatform.OnAuthListener callback = new EvdavanPlatform.OnAuthListener() {
            @Override
            public void onAuthSuccess(AuthType type) {

                HashMap<String, String> map = CommonParams.buildAccountParams(account);
                map.put("type", String.valueOf(authStep.type));
                DfgaPlatformHelper.getInstance().uploadEvent(context, "identityAuthSuccess", map);

                if (authListener != null) {
                    authListener.onAuthSuccess(type);
                }
            }

            @Override
            public void onAuthFail(AuthType type, int error, String errorMsg) {

                HashMap<String, String> map = CommonParams.buildAccountParams(account);
                map.put("type", String.valueOf(authStep.type));
                map.put("error", errorMsg);
                DfgaPlatformHelper.getInstance().uploadEvent(context, "identityAuthFail", map);

                if (authListener != null) {
                    authListener.onAuthFail(type, error, errorMsg);
                }
            }

            @Override
            public void onAuthCancel(AuthType type) {
                if (authListener != null) {
                    authListener.onAuthCancel(type);
                }
            }
        };

        HashMap<String, String> map = CommonParams.buildAccountParams(account);
        map.put("type", String.valueOf(authStep.type));
        // The begin event is uploaded even for a step type that is not handled below.
        DfgaPlatformHelper.getInstance().uploadEvent(context, "identityAuthBegin", map);

        // The index is advanced as soon as the step starts, before any result arrives, so the next
        // run uses the next identity step whether this one succeeds, fails or is cancelled.
        if (authStep.type == 201) {
            authFaceVerify(context, qrValue, callback);
            advanceIdentityIndex();
        } else if (authStep.type == 202) {
            authFaceVerifyByCard(context, qrValue, callback);
            advanceIdentityIndex();
        } else {
            // An unknown type only logs a warning: the listener gets no call and the index stays
            // put.
            Logger.warn(TAG, "authIdentity: unknown auth type: " + authStep.type);
        }
    }

    /**
     * Moves to the next identity step, wrapping at the end. Example: with 3 configs and index 2, 3
     * > 3 is false, so the index resets to 0; with index 1 it becomes 2.
     */
    private void advanceIdentityIndex() {
        if (identityConfigs != null) {
            if (identityConfigs.size() > identityIndex + 1) {
                identityIndex++;
            } else {
                identityIndex = 0;
            }
        }
    }

    private void authFaceVerify(final Context context, @Nullable final String qrValue, final EvdavanPlatform.OnAuthListener authListener) {
        final Account account = CorePlatform.getInstance().getAccount(context);

        // Fetches the account's identity record first. Only on success does capture start, with
        // the record's idNo; a fetch failure is reported as an IDENTITY failure.
        AuthUiHelper.fetchIdentityInfo(context, account, new ResultCallback<IdentityInfo>() {

            @Override
            public void onSuccess(IdentityInfo identityInfo) {
                runFaceContract(context, qrValue, identityInfo, account, authListener);
            }

            @Override
            public void onFail(int code, String message) {
                if (authListener != null) {
                    authListener.onAuthFail(AuthType.IDENTITY, code, message);
                }
            }
        });
    }

    private void runFaceContract(final Context context, @Nullable final String qrValue, final IdentityInfo identityInfo, final Account account, final EvdavanPlatform.OnAuthListener authListener) {
        FaceCaptureManager.getInstance()
                .startFaceCapture(context, "https://static.sdk-host.example/facial/faceauthcontract.html", identityInfo.idNo, false, new FaceCaptureManager.CaptureCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(final String code, final byte[] imageData) {

                        // The capture page is closed before the upload starts, so the submit runs
                        // with the page already gone.
                        CapturePageManager.getInstance().close();

                        // Uploads the capture's code and image bytes together with the idNo. Only
                        // the server's acceptance counts as IDENTITY success.
                        AuthUiHelper.submitFaceAuth(context, account, qrValue, identityInfo.idNo, code, imageData, new ResultCallback<Void>() {

                            @Override
                            public void onSuccess(Void s) {
                                if (authListener != null) {
                                    authListener.onAuthSuccess(AuthType.IDENTITY);
                                }

                            }

                            @Override
                            public void onFail(int code, String message) {
                                if (authListener != null) {
                                    authListener.onAuthFail(AuthType.IDENTITY, code, message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String message) {
                        if (authListener != null) {
                            authListener.onAuthFail(AuthType.IDENTITY, code, message);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (authListener != null) {
                            authListener.onAuthCancel(AuthType.IDENTITY);
                        }
                    }
                });
    }

    private void authFaceVerifyByCard(final Context context, @Nullable final String qrValue, final EvdavanPlatform.OnAuthListener authListener) {
        Account account = CorePlatform.getInstance().getAccount(context);

        // The FaceAuthInfo fetched here holds the order and credential fields that startFaceVerify
        // passes to the face SDK.
        AuthUiHelper.fetchFaceAuthInfo(context, account, new ResultCallback<FaceAuthInfo>() {

            @Override
            public void onSuccess(FaceAuthInfo faceAuthInfo) {
                startFaceVerify(context, faceAuthInfo, qrValue, authListener);
            }

            @Override
            public void onFail(int code, String message) {
                if (authListener != null) {
                    authListener.onAuthFail(AuthType.IDENTITY, code, message);
                }
            }
        });
    }

    /**
     * Public so that a caller that already holds a FaceAuthInfo can run the face check and result
     * upload without the fetch in authFaceVerifyByCard.
     */
    public void startFaceVerify(final Context context, final FaceAuthInfo faceAuthInfo, final String qrValue, final EvdavanPlatform.OnAuthListener authListener) {
        FaceVerifyManager.launchFaceVerify(context, faceAuthInfo, new FaceVerifyManager.FaceVerifyCallback() {

            @Override
            public void onSuccess() {
                // The account is read again when the face check finishes, not captured when the
                // flow started.
                Account account = CorePlatform.getInstance().getAccount(context);

                // The SDK's local success is confirmed with the server before the listener hears
                // of it.
                AuthUiHelper.submitFaceResult(context, account, faceAuthInfo, qrValue, new ResultCallback<Void>() {

                    @Override
                    public void onSuccess(Void s) {
                        if (authListener != null) {
                            authListener.onAuthSuccess(AuthType.IDENTITY);
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        if (authListener != null) {
                            authListener.onAuthFail(AuthType.IDENTITY, code, message);
                        }
                    }
                });
            }

            @Override
            public void onFail(String code, String msg) {
                // The SDK's codes are strings. Numeric ones parse directly ("-1001" becomes
                // -1001); anything else leaves -1.
                int errorCode = -1;
                try {
                    errorCode = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (authListener != null) {
                    authListener.onAuthFail(AuthType.IDENTITY, errorCode, msg);
                }
            }

            @Override
            public void onCancel() {
                if (authListener != null) {
                    authListener.onAuthCancel(AuthType.IDENTITY);
                }
            }
        });
    }
}
