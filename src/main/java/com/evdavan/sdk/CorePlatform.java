/*
 * Holds process-wide login state for the SDK in a single instance created at class load: the
 * current account and token, cached device info, registered listeners, and flags for
 * initialization, fast login and logged-in status. Login outcomes from the success, change, hide,
 * cancel and logout paths all go through handleLoginResult. It runs side effects for each code
 * (network login state, cache clearing, float window), then notifies the login and lite listeners,
 * and on success hands off to LoginManager. Account and device info are loaded lazily from
 * AccountDao and PreferenceManager on first access and stay in fields until a logout path clears
 * them. The class also uploads channel activation and registration events, queries payment state
 * through a one-entry result cache, opens a pending scan-code confirmation after login, and starts
 * record sync.
 */
package com.evdavan.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.CallbackInfo;
import com.evdavan.sdk.bean.DeviceInfo;
import com.evdavan.sdk.bean.QueryResult;
import com.evdavan.sdk.bean.ScanCodeInfo;
import com.evdavan.sdk.common.AccountParams;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.db.LoginRecordDao;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.network.NetworkTask;
import com.evdavan.sdk.network.NetworkTaskManager;
import com.evdavan.sdk.floatwindow.FloatWindowSwitch;
import com.evdavan.sdk.lite.OnLiteLoginStateListener;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.manager.PreferenceManager;
import com.evdavan.sdk.ui.ActivityManager;
import com.evdavan.sdk.ui.AsyncTaskBase;
import com.evdavan.sdk.ui.scanCode.PcLoginConfirmFragment;
import com.evdavan.sdk.ui.scanCode.ScanCodeActivity;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.PackageUtil;
import com.evdavan.sdk.util.PermissionHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.pay.util.DfgaPlatformHelper;
import com.evdavan.pay.environment.PayEnvironmentChecker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CorePlatform {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking and never returns null.
     */
    private static final CorePlatform instance = new CorePlatform();

    /**
     * One cached payment query, keyed "userId_gameId_cpOrderId"; a null second means the last
     * query for that key did not end with status 1.
     */
    private Pair<String,QueryResult> queryResultPair;

    private Account account;
    private DeviceInfo deviceInfo;
    private String token;
    private Context appContext;
    /**
     * Held weakly so a passed activity can still be collected; getContext returns null once it has
     * been.
     */
    private WeakReference<Context> contextRef;
    /**
     * Compared against EvdavanPlatform.THIRD_LOGIN_UNIQUE in logoutAndClear to decide whether
     * LoginManager hears about the logout.
     */
    private short loginStatus = 0;
    private boolean initialized;
    private CallbackInfo callbackInfo;
    /**
     * -1 means not read yet; getOperatorType fills it from the package channel id on first use.
     */
    private int operatorType=-1;
    private ThirdPlatform thirdPlatform;
    private EvdavanPlatform.OnLoginListener loginListener;
    private OnLiteLoginStateListener liteLoginStateListener;
    private LoginPageListener callback;
    private EvdavanPlatform.OnRegisterSuccessListener registerSuccessListener;
    private EvdavanPlatform.OnBindWmPassportListener bindWmPassportListener;
    /**
     * Memo for getApkSignChannel; a null or empty value is looked up again on the next call.
     */
    private String apkChannel;
    private ScanCodeInfo scanCodeInfo;
    /**
     * Set to true on the first result that ends as code 1; no method of this class sets it back to
     * false.
     */
    private boolean loggedIn;
    private boolean fastLogin;

    private CorePlatform() {
        initialized = false;
        loggedIn = false;
        fastLogin = false;
        operatorType=-1;
    }

    public static CorePlatform getInstance(){
       return instance;
    }

    /**
     * Logs an error on every call made while uninitialized, besides returning false.
     */
    public boolean isInitialized() {
        if (!initialized) {
            Log.e("CorePlatform", "EvdavanPlatform is not init success");
        }
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;

    }

    /**
     * Only the application context is kept, and cancelLogin later uses it. The pay environment is
     * initialized only if storage permission is already granted at this point.
     */
    public void init(Context context) {
        appContext =  context.getApplicationContext();
        ActivityManager.getInstance().init(context);
        if (PermissionHelper.hasStoragePermission(context)) {
            PayEnvironmentChecker.init();
        }
    }

    /**
     * Sends the activation event at most once per install. The activated flag is stored only after
     * an upload with a non-empty channel, so with no channel nothing is sent and the next call
     * tries again.
     */
    public void activate(Context context) {
        String sign = getApkSignChannel(context);
        if (PreferenceManager.getInstance().isActivated(context)) {
            Logger.info("CorePlatform", "activate: activated");
        } else {
            if (!TextUtils.isEmpty(sign)) {
                HashMap<String, String> additionalParam = CommonParams.buildParams();
                additionalParam.put("distributorId", sign);
                additionalParam.put("source", CommonParams.source);
                DfgaPlatformHelper.getInstance().uploadEvent(context, "mediaDistributorActivate", additionalParam);
                PreferenceManager.getInstance().setActivated(context, true);
            }
        }
    }

    public void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public Context getContext() {
        if (this.contextRef != null) {
            return contextRef.get();
        } else {
            return null;
        }
    }

    /**
     * Reads the channel key from the JSON signed into the APK and times the read for the debug
     * log. optString gives "" when the key is absent, and the empty check at the top means such a
     * result is recomputed on every call.
     */
    private String getApkSignChannel(Context context) {
        if (!TextUtils.isEmpty(apkChannel)) {
            return apkChannel;
        }
        String sign = null;
        long now = System.currentTimeMillis();
        JSONObject obj = PackageUtil.getApkSignJson(context);
        Logger.debug("CorePlatform", "getApkSignChannel: time = " + (System.currentTimeMillis() - now));
        if (obj != null) {
            sign = obj.optString("meta_umeng_channel");
            Logger.info("CorePlatform", "getApkSignChannel: " + obj.toString());
        }
        this.apkChannel = sign;
        return sign;
    }

    public void setCallback(LoginPageListener callback) {
        this.callback = callback;
    }

    public void notifyShow() {
        if (callback != null) {
            callback.onShow();
        }
    }

    public void notifyHide() {
        if (callback != null) {
            callback.onHide();
        }
    }

    /**
     * Reuses the in-memory DeviceInfo, overwrites all three fields and persists it. Later
     * getCached* calls therefore see the new values without reading preferences.
     */
    public void saveDeviceInfo(Context context, int type, String text, int count) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        deviceInfo.setType(type);
        deviceInfo.setText(text);
        deviceInfo.setCount(count);
        PreferenceManager.getInstance().saveDeviceInfo(context,deviceInfo);
    }

    public DeviceInfo getDeviceInfo(Context context) {
        ensureDeviceInfo(context);
        return deviceInfo;
    }

    public CallbackInfo getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(CallbackInfo callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public int getCachedType(Context context) {
        // A null context or no saved device info gives 0 here, "" from getCachedText and 0 from
        // getCachedCount.
        if (!ensureDeviceInfo(context)) {
            return 0;
        } else {
            return deviceInfo.getType();
        }
    }

    public String getCachedText(Context context) {
        if (!ensureDeviceInfo(context)) {
            return "";
        } else {
            return deviceInfo.getText();
        }
    }

    public int getCachedCount(Context context) {
        if (!ensureDeviceInfo(context)) {
            return 0;
        } else {
            return deviceInfo.getCount();
        }
    }

    /**
     * Returns false for a null context without touching the cache. Otherwise it reads preferences
     * only while nothing is cached, so after one successful load later calls skip the read.
     */
    public boolean ensureDeviceInfo(Context context) {
        boolean success = false;
        if (context == null) {
            Logger.error("CorePlatform", "context is null");
        } else {
            if (deviceInfo == null) {
                deviceInfo = PreferenceManager.getInstance().getDeviceInfo(context);
            }
            success = deviceInfo != null;
        }
        return success;
    }

    /**
     * Synchronized with setAccount so the lazy AccountDao load cannot interleave with a set. If
     * the DAO has no current account, the field stays null and the load is retried on the next
     * call. Callers get Account.newAccount of the field, not the field itself.
     */
    public synchronized Account getAccount(Context context) {
        if (account == null) {
            account = AccountDao.getInstance(context).getCurrentAccount();
        }
        return Account.newAccount( account);
    }

    public Account getSavedAccount(Context context) {
        return Account.newAccount(AccountDao.getInstance(context).getLastAccount());
    }

    /**
     * @return 0-无账号信息，2-平台为 -1 的账号，1-其他账号
     */
    public int getAccountType(Context context) {
        // Goes through getAccount, so this may trigger the lazy AccountDao load.
        Account account = getAccount( context);
        int type = 0;
        if (account == null) {
            type = 0;
        }else {
            switch (account.getPlatform()) {
                case -1:
                    type = 2;
                    break;
                default:
                    type = 1;
                    break;
            }
        }
        return type;
    }
    public boolean hasAccount(Context context) {
        // True for any account, including one whose platform is -1.
        return getAccountType(context)!=0;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public synchronized void setAccount(Account account) {
        this.account = account;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setLoginListener(EvdavanPlatform.OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setRegisterSuccessListener(EvdavanPlatform.OnRegisterSuccessListener registerSuccessListener) {
        this.registerSuccessListener = registerSuccessListener;
    }

    /**
     * "New_Login" is uploaded for every registration. The distributor event is added only when the
     * APK sign has a channel, and the registration listener is called last.
     */
    public void handleRegisterSuccess(Context context, short registerWay, boolean isNewAccount, Account account) {
        Logger.debug("CorePlatform", "onRegisterSucceeded： " + registerWay);
        DfgaPlatformHelper.getInstance().uploadEvent(context, "New_Login", CommonParams.buildAccountParams(account));
        String sign = getApkSignChannel(context);
        if (!TextUtils.isEmpty(sign)) {
            HashMap<String, String> additionalParam = CommonParams.buildAccountParams(account);
            additionalParam.put("distributorId", sign);
            additionalParam.put("source", CommonParams.source);
            DfgaPlatformHelper.getInstance().uploadEvent(context, "newMediaDistributorLogin", additionalParam);
        }
        if (registerSuccessListener != null) {
            this.registerSuccessListener.onRegisterSucceeded(registerWay, isNewAccount);
        } else {
            Logger.debug("LoginManager", "onRegisterSucceeded is null!");
        }

    }

    public void setLiteLoginStateListener(OnLiteLoginStateListener liteLoginStateListener) {
        this.liteLoginStateListener = liteLoginStateListener;
    }

    public void setFastLogin(boolean isFastLogin) {
        fastLogin = isFastLogin;
    }

    public boolean isFastLogin() {
        return fastLogin;
    }

    public void setLoginStatus(short loginStatus) {
        this.loginStatus = loginStatus;
    }

    public short getLoginStatus() {
        return loginStatus;
    }

    public void setThirdPlatform(ThirdPlatform thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }

    public ThirdPlatform getThirdPlatform() {
        return thirdPlatform;
    }

    public void hideLogin(Context context) {
        handleLoginResult(context, 4);
    }

    /**
     * Uploads the event, closes the login screens and reports code 1. Only then does it open any
     * pending scan-code confirmation, so that page comes after listeners have been notified.
     */
    public void onLoginSuccess(Context context, Account account) {
        DfgaPlatformHelper.getInstance().uploadTaskEvent(context, 1, "loginSDK", CommonParams.buildAccountParams(account));

        ActivityManager.getInstance().finishLogin();

        handleLoginResult(context, 1);
        launchScanCode(context);
    }

    /**
     * Routes through code 7, which toasts the tip and is then reported as 1. Unlike
     * onLoginSuccess, this path does not open a pending scan-code page.
     */
    public void onLoginSuccessWithTip(Context context, Account account, String tip) {
        DfgaPlatformHelper.getInstance().uploadTaskEvent(context, 1, "loginSDK", CommonParams.buildAccountParams(account));

        ActivityManager.getInstance().finishLogin();

        handleLoginResult(context, 7, tip);
    }

    /**
     * Does not finish the login screens itself; code 6 makes handleLoginResult tell
     * ActivityManager about the change.
     */
    public void onAccountChanged(Context context, Account account) {
        DfgaPlatformHelper.getInstance().uploadTaskEvent(context, 1, "loginSDK", CommonParams.buildAccountParams(account));

        handleLoginResult(context, 6);
    }

    public void handleLoginResult(Context context, int resultcode) {
        handleLoginResult(context, resultcode, null);
    }

    /**
     * In the first switch, codes 1, 7 and 6 mark the network layer logged in and clear the cache,
     * and 7 also toasts the message. Code 5 marks it logged out and disables the float window
     * unless the policy keeps it. Code 4 and any other code, such as 3 from cancelLogin, only log.
     * Listeners receive the code after the rewrite, and only code 1 does anything in the second
     * switch.
     */
    public void handleLoginResult(Context context, int resultcode, String message) {
        boolean isLoginWithTips = false;
        switch (resultcode) {
            case 1:
                Logger.debug("CorePlatform", "ResponseCode.PLATFORM_LOGIN_SUCCES");
                NetworkUtil.getInstance(context).onLogin();
                clearCache(context);
                break;
            case 7:
                Logger.debug("CorePlatform", "ResponseCode.PLATFORM_LOGIN_SUCCESS_AND_TIP");
                NetworkUtil.getInstance(context).onLogin();
                clearCache(context);
                ToastUtil.show(context, message);
                isLoginWithTips = true;
                // After this rewrite a tip login reaches listeners and the second switch as 1,
                // with isLoginWithTips carrying the difference to LoginManager.
                resultcode = 1;
                break;
            case 6:
                Logger.debug("CorePlatform", "ResponseCode.PLATFORM_CHANGE_ACCOUNT");
                NetworkUtil.getInstance(context).onLogin();
                clearCache(context);
                ActivityManager.getInstance().onAccountChanged();
                break;
            case 4:
                Logger.debug("CorePlatform", "ResponseCode.PLATFORM_HIDDEN");
                break;
            case 5:
                Logger.debug("CorePlatform", "ResponseCode.PLATFORM_LOGOUT");
                NetworkUtil.getInstance(context).onLogout();
                if(!FloatWindowPolicy.getInstance().isKeptAfterLogout()){
                    FloatWindowSwitch.getInstance().setEnabled(false);
                }
                break;
            default:
                Logger.debug("CorePlatform", "Default");
                break;

        }
        notifyLoginStateListeners(resultcode);
        switch (resultcode) {
            case 1:
                // In fast-login mode LoginManager's success step is skipped, but loggedIn is still
                // set below.
                if (!isFastLogin()) {
                    LoginManager.getInstance().onLoginSuccess(context, isLoginWithTips);
                }
                if(!loggedIn){
                    loggedIn = true;
                }
                break;
            default:
                break;
        }

    }

    /**
     * A missing OnLoginListener is logged as an error; a missing lite listener is skipped without
     * logging.
     */
    private void notifyLoginStateListeners(int resultcode) {
        if (loginListener != null) {
            loginListener.finishLoginProgress(resultcode);
        } else {
            Logger.error("CorePlatform", "OnLoginListener is null");
        }
        if (liteLoginStateListener != null) {
            liteLoginStateListener.onLoginStateChanged(resultcode);
        }
    }

    /**
     * Relies on appContext, so init must have run first. Code 3 hits only the default branch
     * before the listeners are notified.
     */
    public void cancelLogin(String loginType, String errMsg) {
        handleLoginResult(appContext, 3);
        LoginManager.getInstance().onLoginCancel(appContext, loginType, errMsg, "login cancelled");
    }

    public void onNotice(String version) {
    }

    public void logoutAndClear(Context context) {
        Account account = getAccount(context);
        // Acts only for an account with a positive userId; any other account, or none, leaves
        // state untouched and reports nothing.
        if (account != null && account.getUserId()>0) {
            clearAccount(context, account);
            handleLoginResult(context, 5);
            // LoginManager.onLogout is skipped after a third-party login.
            if (getLoginStatus() != EvdavanPlatform.THIRD_LOGIN_UNIQUE) {
                LoginManager.getInstance().onLogout(context);
            }
        }
    }

    /**
     * 清除缓存并重置当前账号
     *
     * @param account
     */
    public void clearAccount(Context context, Account account) {
        // The account is kept in storage; only its login is cleared through clearLogin, while
        // logout deletes the account row instead. The in-memory account and token are then reset.
        clearCache(context);
        AccountDao.getInstance(context).clearLogin(account);
        setAccount(null);
        setToken(null);
    }

    public void clearCache(Context context) {
        CacheManager.getInstance().clear(context);
    }

    public int getOperatorType(Context context) {
        // If getChannelId itself returns -1, the value is not cached and is read again on each
        // call.
        if (operatorType == -1) {
            operatorType=PackageUtil.getChannelId(context);
        }
        return operatorType;
    }

    public boolean hasFastLoginSupport(Context context) {
        // True when passport support is switched on in preferences or the passport settings report
        // it available.
        return isWmPassportSupported(context) || PreferenceManager.getInstance().getWmPassportSettings().isAvailable(context);
    }

    public void setWmPassportSwitch(Context context, boolean enableSupport) {
        // The manager's refresh is called only after the new switch value has been written.
        PreferenceManager.getInstance().getWmPassportSettings().setSupported(context, enableSupport);
        com.evdavan.sdk.manager.WmPassportManager.getInstance().refresh();
    }

    public boolean isWmPassportSupported(Context context) {
        return PreferenceManager.getInstance().getWmPassportSettings().isSupported(context);
    }

    public void startSync(Context context, SyncCallback callback) {
        // Sync starts only with an account, available network, storage permission and a ready pay
        // environment. Otherwise it returns without calling the callback.
        Account account = getAccount(context);
        if (account != null
                && NetworkUtil.getInstance(context).isAvailable(false)
                && PermissionHelper.hasStoragePermission(context)
                && PayEnvironmentChecker.isReady()) {
            SyncTask syncTask = new SyncTask(context, account, callback);
            syncTask.execute();
        }
    }

    public com.evdavan.pay.PayHelper getPayHelper(Context context) {
        return com.evdavan.pay.PayHelper.getInstance(context);
    }

    public void logoutKeepData(Context context) {
        Account account = getAccount(context);
        // Same steps as logoutAndClear, but with no userId check and no LoginManager logout call.
        if (account != null) {
            clearAccount(context, account);
            handleLoginResult(context, 5);
        }
    }


    public void logout(Context context) {
        Account account = getAccount(context);
        if (account != null) {
            clearCache(context);
            // Unlike logoutKeepData, this removes the stored account by userId rather than only
            // clearing its login.
            AccountDao.getInstance(context).deleteAccount(account.getUserId());
            setAccount(null);
            setToken(null);
            handleLoginResult(context, 5);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        EvdavanConfig.getInstance().setFullScreen(fullScreen);
    }

    public boolean isFullScreen() {
        return EvdavanConfig.getInstance().isFullScreen();
    }

    public int getQrCodeAccountPlatform(Context context) {
        // 0 when there is no account; otherwise the platform saved for the QR-code account.
        if (getAccount(context)!=null) {
            return PreferenceManager.getInstance().getQrCodeAccountPlatform(context);
        } else {
            return 0;
        }
    }

    public void queryPaymentInfo(final Context context, final int gameId, final String cpOrderId, final EvdavanPlatform.OnBigRQueryStateListener listener) {
        final Account account = CorePlatform.getInstance().getAccount(context);
        // With no account the listener is never called.
        if (account == null) {
            return;
        }
        // For example, user 42, game 7 and order "A1" give "42_7_A1". A repeat query with the same
        // key answers from cache without a network call.
        final String key = account.getUserId() + "_" + gameId + "_"+ cpOrderId;
        if (null != queryResultPair && key.equals(queryResultPair.first)) {
            if (null != listener) {
                // Only status-1 results are cached non-null, so a non-null entry reports 1. The
                // cached path passes an empty message.
                int code = queryResultPair.second == null ? 0 : 1;
                listener.onQueryComplete(code, "");
            }
        } else{
            NetworkTask evdavanNetworkTask = new NetworkTask.Builder().setRequest(new NetworkTaskManager.RequestExecutor() {
                @Override
                public ApiResponse<QueryResult> onExecuteEvdavanNetworkInterface() {
                    return new AuthApi(context).queryBigRState(gameId, cpOrderId);
                }
            }).setCallback(new NetworkTaskManager.TaskCallback<QueryResult>() {
                @Override
                public void onSuccess(ApiResponse<QueryResult> result) {
                    QueryResult queryResult = result.getData();
                    // Status 1 is cached and reported as 1. Any other status caches null, so a
                    // repeat query for the same key answers 0 from cache.
                    if (queryResult.getStatus() == 1) {
                        cacheQueryResult(key, queryResult);
                        if (null !=listener) {
                            listener.onQueryComplete(1, result.getMessage());
                        }
                    } else{
                        cacheQueryResult(key, null);
                        if (null !=listener) {
                            listener.onQueryComplete(0, result.getMessage());
                        }
                    }
                }

                @Override
                public void onFail(ApiResponse<QueryResult> result) {
                    // A failed request also caches null for the key, so later identical queries
                    // report 0 without retrying.
                    cacheQueryResult(key, null);
                    if (null !=listener) {
                        listener.onQueryComplete(0, result.getMessage());
                    }
                }

                @Override
                public boolean isShowError(ApiResponse<QueryResult> result) {
                    return false;
                }
            }).build();
           NetworkTaskManager.getInstance().execute(context,evdavanNetworkTask);
        }
    }

    private void cacheQueryResult(String key, QueryResult queryResult) {
        // Holds one entry only, so a new key replaces the previous pair.
        queryResultPair = Pair.create(key, queryResult);
    }

    public QueryResult getCachedQueryResult() {
        // Returns the result of the latest query whatever its key, or null if no query has
        // completed.
        return queryResultPair == null ? null : queryResultPair.second;
    }


    public void setBindWmPassportListener(EvdavanPlatform.OnBindWmPassportListener bindWmPassportListener) {
        this.bindWmPassportListener = bindWmPassportListener;
    }
    public EvdavanPlatform.OnBindWmPassportListener getBindWmPassportListener() {
        return this.bindWmPassportListener;
    }


    public void setScanCodeInfo(ScanCodeInfo scanCodeInfo) {
        this.scanCodeInfo = scanCodeInfo;
    }
    /**
     * Consumes the pending scan-code info once by passing game name, QR value and PC app id to the
     * confirm page. FLAG_ACTIVITY_NEW_TASK is needed because context may not be an activity.
     * Clearing the field stops a later login from opening the page again.
     */
    private void launchScanCode(Context context) {
        if (scanCodeInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putString("scan_code_gamename", scanCodeInfo.gameName);
            bundle.putString("scan_code_qrvalue", scanCodeInfo.qrValue);
            bundle.putString("scan_code_pcappid", scanCodeInfo.pcAppId);
            Intent i = ScanCodeActivity.createIntent(context, PcLoginConfirmFragment.class, bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            scanCodeInfo = null;
        }
    }


    public interface LoginPageListener {
        void onShow();
        void onHide();
    }


    /**
     * Background task that fetches records newer than the stored sync times and saves them for the
     * account.
     */
    private class SyncTask extends AsyncTaskBase {

        private SyncCallback callback;
        private Account account;
        private Context context;

        private SyncTask(Context context, Account account, SyncCallback callback) {
            // Both the base task and the field use the application context, so the task does not
            // keep the caller's activity.
            super(context.getApplicationContext(), "", false);
            this.context = context.getApplicationContext();
            this.account = account;
            this.callback = callback;
        }

        protected ApiResponse<?> runSyncRequests(Object... params) {
            AuthApi authApi = new AuthApi(context);
            // Reads one last-sync time per record type (2, 1 and 3 for the variables named
            // consumption, charge and gift) and sends all three in one syncRecords request.
            long consumption = LoginRecordDao.getInstance(context).getLastSyncTime(account, 2);
            long charge = LoginRecordDao.getInstance(context).getLastSyncTime(account, 1);
            long gift = LoginRecordDao.getInstance(context).getLastSyncTime(account, 3);
            return authApi.syncRecords(account,consumption,charge,gift);
        }

        @Override
        protected void onSuccess(ApiResponse<?> response) {
            // Records are saved and the callback fired only when the response has data; a null
            // payload ends with no callback.
            if (response.getData() != null) {
                List recordList = (List) response.getData();
                LoginRecordDao.getInstance(context).saveRecords(account, recordList);
                if (callback != null) {
                    callback.onSyncComplete(response);
                }
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            return runSyncRequests(params);
        }
    }

    public interface SyncCallback {

        void onSyncComplete(ApiResponse<?> response);
    }




}
