/*
 * Carries out the app-level calls. initAppInfo sets up CorePlatform and the app id, then sends one
 * request to the account server. On success it stores the device info and, before the terms are
 * agreed, the terms text. It then marks the platform initialized, starts the pay helper,
 * activation and the float config load, and finally tells the game. openUserTerms later reads that
 * stored terms text for its page.
 */
package com.evdavan.sdk.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.evdavan.pay.util.DfgaPlatformHelper;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.FloatWindowPolicy;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.CallbackInfo;
import com.evdavan.sdk.bean.DeviceInfo;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.manager.PreferenceManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.network.NetworkTask;
import com.evdavan.sdk.network.NetworkTaskManager;
import com.evdavan.sdk.ui.login.AccountLoginFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.util.Logger;

/** The app-level calls: init with the account server, channel, terms, theme and application. */
public class GameAppImpl implements GameAppApi {

    private static final String TAG = "GameAppImpl";

    /**
     * Volatile so a change is seen by other threads reading it through isCustomUIThemeEnabled.
     */
    private static volatile boolean customUITheme;

    /** Read by BaseActivity. */
    public static boolean isCustomUIThemeEnabled() {
        return customUITheme;
    }

    /** INIT_FAILED: the server refused the app; INIT_ERROR: no answer. */
    @Override
    public void initAppInfo(final Activity activity, final int appId, final String appKey, final EvdavanPlatform.OnInitListener listener) {
        // The callbacks use only the application context, so they keep no reference to the
        // activity.
        final Context context = activity.getApplicationContext();
        CorePlatform.getInstance().init(activity);
        CommonParams.setAppId(appId);
        // Computed once and used both in the request and for the pay helper.
        final int channelId = getChannelId(context);
        NetworkTask task = new NetworkTask.Builder().setRequest(new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse<AuthApi.InitAnswer> onExecuteEvdavanNetworkInterface() {
                return new AuthApi(context).initApp(appId, appKey, channelId);
            }
        }).setCallback(new NetworkTaskManager.TaskCallback<AuthApi.InitAnswer>() {
            @Override
            public void onSuccess(ApiResponse<AuthApi.InitAnswer> result) {
                DeviceInfo deviceInfo = result.getData().deviceInfo;
                CorePlatform.getInstance().saveDeviceInfo(context, deviceInfo.getType(), deviceInfo.getText(), deviceInfo.getCount());
                // The terms title and subtitle are kept only while the player has not agreed;
                // openUserTerms passes them to the login page.
                if (!PreferenceManager.getInstance().isTermsAgreed(context)) {
                    CorePlatform.getInstance().setCallbackInfo(result.getData().callbackInfo);
                }
                // Marked initialized before the follow-up steps, and the game hears INIT_SUCCESS
                // only after all of them have been started.
                CorePlatform.getInstance().setInitialized(true);
                DfgaPlatformHelper.getInstance().initAppInfo(context, appId, channelId, null);
                CorePlatform.getInstance().activate(context);
                FloatWindowPolicy.getInstance().loadConfig(context);
                listener.initFinished(EvdavanPlatform.INIT_SUCCESS);
            }

            @Override
            public void onFail(ApiResponse<AuthApi.InitAnswer> result) {
                Logger.error(TAG, "init failed: " + result.getCode() + " " + result.getMessage());
                // A network error code maps to INIT_ERROR; any other failure code, such as a
                // refusal, maps to INIT_FAILED.
                listener.initFinished(result.getCode() == ApiResponse.CODE_NETWORK_ERROR
                        ? EvdavanPlatform.INIT_ERROR : EvdavanPlatform.INIT_FAILED);
            }

            @Override
            public boolean isShowError(ApiResponse<AuthApi.InitAnswer> result) {
                // Always false here; the failure reaches the game through initFinished.
                return false;
            }
        }).build();
        NetworkTaskManager.getInstance().execute(activity, task);
    }

    @Override
    public int getChannelId(Context context) {
        // The channel id is the operator type CorePlatform reports.
        return CorePlatform.getInstance().getOperatorType(context);
    }

    @Override
    public void openUserTerms(Context context, final EvdavanPlatform.OnUserTermsActionListener listener) {
        // The game's listener is reached through CorePlatform's LoginPageListener: onShow maps to
        // agree and onHide to disagree.
        CorePlatform.getInstance().setCallback(new CorePlatform.LoginPageListener() {
            @Override
            public void onShow() {
                listener.agree();
            }

            @Override
            public void onHide() {
                listener.disagree();
            }
        });
        CallbackInfo terms = CorePlatform.getInstance().getCallbackInfo();
        // With no stored terms, a null title and subtitle are passed.
        ActivityLogin.startLoginPage(context, AccountLoginFragment.class,
                terms == null ? null : terms.getTitle(), terms == null ? null : terms.getSubtitle());
    }

    @Override
    public void customUIThemeEnable(boolean enable) {
        customUITheme = enable;
    }

    @Override
    public void setApplication(Application application) {
        DfgaPlatformHelper.getInstance().initApplication(application);
    }
}
