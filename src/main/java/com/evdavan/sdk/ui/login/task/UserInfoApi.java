/*
 * Fetches an account from the server through a network task and hands the callback a new Account
 * built from it. When the fetched account belongs to the player logged in now, it first takes over
 * the current-login flag and the earlier login time, then replaces both the in-memory account and
 * the stored one. Any other player's account is only returned. Failures pass the server's code and
 * message straight to the callback.
 */
package com.evdavan.sdk.ui.login.task;

import android.content.Context;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.callback.ResultCallback;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.network.NetworkTask;
import com.evdavan.sdk.network.NetworkTaskManager;

/** Fetches a player's account; the logged-in player's replaces CorePlatform's and the stored one. */
public class UserInfoApi {

    public static void getUserInfo(final Context context, final long userId, final String token, final ResultCallback<Account> callback) {
        NetworkTask task = new NetworkTask.Builder().setRequest(new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse<Account> onExecuteEvdavanNetworkInterface() {
                return new AuthApi(context).getUserInfo(userId, token);
            }
        }).setCallback(new NetworkTaskManager.TaskCallback<Account>() {
            @Override
            public void onSuccess(ApiResponse<Account> result) {
                Account fresh = result.getData();
                Account current = CorePlatform.getInstance().getAccount(context);
                // Matching on user id keeps a lookup of some other player from overwriting the
                // logged-in account, and with nobody logged in nothing is replaced.
                if (current != null && current.getUserId() == fresh.getUserId()) {
                    fresh.setCurrentLoginAccount(true);
                    // Keeping the earlier login time means that a refresh is not counted as a new
                    // login.
                    fresh.setLoginTime(current.getLoginTime());
                    CorePlatform.getInstance().setAccount(fresh);
                    AccountDao.getInstance(context).save(fresh);
                }
                callback.onSuccess(Account.newAccount(fresh));
            }

            @Override
            public void onFail(ApiResponse<Account> result) {
                callback.onFail(result.getCode(), result.getMessage());
            }

            @Override
            public boolean isShowError(ApiResponse<Account> result) {
                return false;
            }
        }).build();
        NetworkTaskManager.getInstance().execute(context, task);
    }
}
