/*
 * Holds one shared instance that logs a stored account in by building a VerifyLoginTask from the
 * account's user id and token and running it. The result goes only to the caller's callback, and
 * nothing is kept here.
 */
package com.evdavan.sdk.lite;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.login.task.VerifyLoginTask;
import com.evdavan.sdk.util.ResourceHelper;

/** Logs a stored account in without a login page: its token is checked with the server. */
public class LiteLoginManager {

    private static final LiteLoginManager INSTANCE = new LiteLoginManager();

    private LiteLoginManager() {
    }

    public static LiteLoginManager getInstance() {
        return INSTANCE;
    }

    public void login(Context context, Account account, boolean showLoading, boolean showError, VerifyLoginTask.Callback callback) {
        VerifyLoginTask task = new VerifyLoginTask(context, account.getUserId(), account.getToken(), showLoading, showError, callback);
        task.setLoadingMessage(ResourceHelper.getString(context, "lib_loading_wait_msg"));
        // The player cannot break off the token check while it runs.
        task.setCancelable(false);
        task.execute();
    }
}
