package com.evdavan.stubwechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.UUID;

/**
 * Stand-in for WeChat's sign-in (third-party login): a dialog to allow or deny. Allowing hands back
 * the auth code "<openId>.<nonce>" that the account server turns into a WeChat account.
 */
public class WeChatSignIn {

    /** Result codes as WeChat gives them: allowed, closed, denied. */
    public static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;
    private static final int ERR_AUTH_DENIED = -4;

    public interface Callback {
        void onAuthResult(int errCode, String code);
    }

    public static void authorize(Activity activity, final Callback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("微信")
                .setMessage("允许此游戏使用您的微信账号登录吗？")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAuthResult(ERR_OK, "wx-player-1." + UUID.randomUUID());
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAuthResult(ERR_AUTH_DENIED, null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onAuthResult(ERR_USER_CANCEL, null);
                    }
                })
                .show();
    }
}
