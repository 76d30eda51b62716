/*
 * Starts payments and tracks them. pay stores a new PaySession with the order, payer, both
 * callbacks and the current QR-code flag, then starts ActivityPay with an intent that carries none
 * of it. The page and its requests reach the session through getSession, which prefers the session
 * an ActivityPay context holds and falls back to the latest. Role details from setRoleInfo are
 * shared by every order and merged with the session's fields in buildOrderParams. The page reports
 * its end through onPayFinished, and an expired token through onSessionExpired, which tells the
 * caller once per session.
 */
package com.evdavan.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayUserInfo;
import com.evdavan.pay.ui.ActivityPay;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.floatwindow.BigRState;
import com.evdavan.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay entry: opens the pay page for an order and tells the caller how it ended. Each pay page
 * keeps its own session, so a second page (a phone paying a charge code this device shows)
 * reports to its own caller.
 */
public class PayHelper {

    private static final String TAG = "PayHelper";

    /**
     * volatile so the double-checked getInstance never hands out a partly built instance.
     */
    private static volatile PayHelper instance;

    /**
     * The latest session; pay, getCurrentUser and getSession all touch it under this object's
     * lock.
     */
    private PaySession currentSession;
    /**
     * Copied into each session when pay runs, so changing it later leaves pages already open as
     * they were.
     */
    private boolean qrCodeMode;

    private String roleId;
    private String roleName;
    private int serverId;
    private String serverName;

    /** One payment: what is paid, by whom, and whom to tell. */
    public static class PaySession {
        public final EvdavanOrder order;
        public final PayUserInfo user;
        public final boolean qrCodeMode;
        private final PayCallbacks.Expired expired;
        private final PayCallbacks.Result result;
        /**
         * Set on the first report so a session hears expiry once, even when several requests fail
         * with it.
         */
        private boolean expiredReported;

        PaySession(EvdavanOrder order, PayUserInfo user, PayCallbacks.Expired expired, PayCallbacks.Result result,
                   boolean qrCodeMode) {
            this.order = order;
            this.user = user;
            this.expired = expired;
            this.result = result;
            this.qrCodeMode = qrCodeMode;
        }
    }

    private PayHelper() {
    }

    /**
     * context is not used; every caller shares the one instance.
     */
    public static PayHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PayHelper.class) {
                if (instance == null) {
                    instance = new PayHelper();
                }
            }
        }
        return instance;
    }

    /** Opens the pay page for order; result hears the final status once the page closes. */
    public void pay(Context context, EvdavanOrder order, PayUserInfo userInfo, PayCallbacks.Expired expired,
                    PayCallbacks.Result result) {
        synchronized (this) {
            // Replaces the latest session; a page that holds its own session keeps using it
            // through getSession.
            currentSession = new PaySession(order, userInfo, expired, result, qrCodeMode);
        }
        Logger.info(TAG, "pay: order " + order.getOrderNo() + ", price " + order.getPrice() + ", qr " + qrCodeMode);
        Intent intent = new Intent(context, ActivityPay.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** On: the pay page shows a charge code for a logged-in phone to scan and pay. */
    public void setQrCodeMode(boolean qrCodeMode) {
        this.qrCodeMode = qrCodeMode;
    }

    /** The role and server that go with every later order. */
    public void setRoleInfo(String roleId, String roleName, int serverId, String serverName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    /** The extra pay config kept at login for the payer; empty hides pay type 8. */
    public String getExtraPayConfig() {
        PayUserInfo user = getCurrentUser();
        // Never null: an empty string when there is no session or no extra.
        return user == null || user.getExtra() == null ? "" : user.getExtra();
    }

    /** The payer of the latest payment, or null. */
    public synchronized PayUserInfo getCurrentUser() {
        return currentSession == null ? null : currentSession.user;
    }

    /** The session of the pay page context is, else the latest one. */
    public synchronized PaySession getSession(Context context) {
        // A page with its own session answers for it, so a second page's requests and results
        // never use the latest session instead.
        if (context instanceof ActivityPay && ((ActivityPay) context).getPaySession() != null) {
            return ((ActivityPay) context).getPaySession();
        }
        return currentSession;
    }

    /** The order's and the role's fields as request parameters. */
    public Map<String, String> buildOrderParams(PaySession session) {
        Map<String, String> params = new HashMap<String, String>();
        // Role fields go in even with no session; before any setRoleInfo they are null, and the
        // server id is "0".
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleServerId", String.valueOf(serverId));
        params.put("serverName", serverName);
        if (session != null) {
            EvdavanOrder order = session.order;
            params.put("orderNo", order.getOrderNo());
            params.put("price", String.valueOf(order.getPrice()));
            params.put("description", order.getDescription());
            params.put("serverId", String.valueOf(order.getServerId()));
            params.put("goodInfo", order.getGoodInfo());
            params.put("goodId", order.getGoodId());
            params.put("goodNum", String.valueOf(order.getGoodNum()));
            params.put("verifySign", order.getVerifySign());
            // session.user must be non-null here, since channel, extra, user id and token are all
            // read from it.
            params.put("channel", session.user.getChannel());
            params.put("extra", session.user.getExtra());
            params.put("userId", String.valueOf(session.user.getUserId()));
            params.put("token", session.user.getToken());
        }
        return params;
    }

    /** The pay server said the token expired: the caller hears it once and the page closes. */
    public void onSessionExpired(Context context) {
        PaySession session = getSession(context);
        // Only the first expiry per session is reported, yet the page is finished on every call.
        if (session != null && !session.expiredReported) {
            session.expiredReported = true;
            Logger.warn(TAG, "onSessionExpired");
            if (session.expired != null) {
                session.expired.onExpired();
            }
        }
        // A non-Activity context is only reported; nothing is closed.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** The pay page of session closed with status; a paid order is kept for the big-R query. */
    public void onPayFinished(PaySession session, int status) {
        Logger.info(TAG, "onPayFinished: status " + status);
        // Status follows PayCallbacks.Result, where 2 is paid; e.g. status 3 skips BigRState and
        // only reaches the result callback.
        if (status == 2) {
            BigRState.getInstance().set(CommonParams.getAppId(), session.order.getOrderNo());
        }
        if (session.result != null) {
            session.result.onResult(status);
        }
    }
}
