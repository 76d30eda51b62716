/*
 * Declares the account side of the platform calls: the current account and login state, login
 * entry points and their listeners, account and forum pages, payment, real-name and phone checks,
 * QR-code auth and validation, and the role and server report. The listener types are nested in
 * EvdavanPlatform and arrive through the wildcard import. Many calls come as overloads that differ
 * only by an extra listener, flag or QR value.
 */
package com.evdavan.sdk.game;

import android.content.Context;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform.*;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.lite.params.AuthType;

/** The account, login, page, pay and auth calls of EvdavanPlatform. */
public interface GameCommonApi {

    /**
     * Takes a context, like nearly every call here; only setLoginListener,
     * setOnRegisterSuccessListener and setCloudGameMode do without one.
     */
    Account getCurrentAccount(Context context);

    int getLoginStatus(Context context);

    void setLoginListener(OnLoginListener loginListener);

    void setOnRegisterSuccessListener(OnRegisterSuccessListener registerListener);

    /**
     * Four overloads: with or without a per-call listener, and with or without the isAutoLogin
     * flag.
     */
    void loginForGame(Context context);

    void loginForGame(Context context, boolean isAutoLogin);

    void loginForGame(Context context, OnLoginListener loginListener);

    void loginForGame(Context context, OnLoginListener loginListener, boolean isAutoLogin);

    void logoutAccount(Context context);

    void startAccountHome(Context context);

    void startAccountManage(Context context);

    void startChangePassword(Context context);

    void startAccountForum(Context context);

    void startCustomerForum(Context context);

    void startCustomer(Context context);

    /**
     * The pay outcome comes back through onPayProcessListener, not a return value.
     */
    void payment(Context context, EvdavanOrder order, OnPayProcessListener onPayProcessListener);

    void setQRCodePayMode(Context context, boolean isQRCodePayMode);

    void openPolicyOnWebView(Context context, String url);

    void setSimulatorLogin(Context context, boolean isSimulatorLogin);

    boolean isSimulatorLogin(Context context);

    int getQRCodeAccountPlatform(Context context);

    /**
     * Answers through the listener rather than returning the state.
     */
    void loadBigRState(Context context, OnBigRQueryStateListener onBigRQueryStateListener);

    void showBigRService(Context context);

    String showWmPassport(Context context);

    void gameBindWmPassport(Context context, OnBindWmPassportListener onBindWmPassportListener);

    void setCloudGameMode(boolean isCloudGameMode);

    void authAccount(Context context, AuthType authType, OnAuthListener onAuthListener);

    /**
     * Same as the one above, plus a QR code value.
     */
    void authAccount(Context context, AuthType authType, String qrCodeValue, OnAuthListener onAuthListener);

    /**
     * Takes a QR code value and answers through its listener.
     */
    void queryAuthResult(Context context, String qrCodeValue, OnQueryAuthResultListener onQueryAuthResultListener);

    /**
     * doWanmeiLogin and doEvdavanLogin each come in three forms: plain, with a fullScreen flag, or
     * with a listener.
     */
    void doWanmeiLogin(Context context);

    void doWanmeiLogin(Context context, boolean fullScreen);

    void doWanmeiLogin(Context context, OnLoginListener onLoginListener);

    void doEvdavanLogin(Context context);

    void doEvdavanLogin(Context context, boolean fullScreen);

    void doEvdavanLogin(Context context, OnLoginListener onLoginListener);

    void doThirdLogin(Context context, ThirdPlatform thirdPlatform, OnLoginListener onLoginListener);

    void getValidAccount(Context context, OnValidAccountListener validAccountListener);

    String getExternalInviteUrl(Context context);

    boolean isHasBindCellphone(Context context);

    boolean isHasBindEmail(Context context);

    boolean isHasIdentification(Context context);

    void realNameAuthentication(Context context, OnIdentificationStateListener onIdentificationStateListener);

    /**
     * Four identification overloads, by listener type and by an optional isForceRealName flag.
     */
    void identification(Context context, OnIdentificationListener identificationListener);

    void identification(Context context, boolean isForceRealName, OnIdentificationListener identificationListener);

    void identification(Context context, OnIdentificationStateListener onIdentificationStateListener);

    void identification(Context context, boolean isForceRealName, OnIdentificationStateListener onIdentificationStateListener);

    void verifyPhoneState(Context context);

    /**
     * Answers synchronously, like the isHasBind and isHasIdentification checks above.
     */
    boolean isCurrentAccountTemporary(Context context);

    void startBindOrChangeBindPhone(Context context);

    void startBindPhone(Context context);

    /**
     * serverId is an int while the role id is a String.
     */
    void setRoleAndServer(Context context, String roleId, String roleName, int serverId, String serverName);

    void startScanCode(Context context);

    void validateQrCode(Context context, String qrCodeValue);

    void validateQrCode(Context context, String qrCodeValue, OnQrCodeValidateListener onQrCodeValidateListener);
}
