/*
 * Keeps one shared instance. removeAccount deletes a stored account by user id and, when that user
 * is also CorePlatform's current account, clears it so the two sources agree. toSyncAccount hands
 * out a copy built with Account.newAccount.
 */
package com.evdavan.sdk.manager;

import android.content.Context;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountDao;

/** Keeps the SDK's account (CorePlatform) and the stored accounts (AccountDao) in step. */
public class SyncManager {

    private static final SyncManager INSTANCE = new SyncManager();

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    /** The game's own copy, so its changes never reach the SDK's state. */
    public static Account toSyncAccount(Account account) {
        return Account.newAccount(account);
    }

    public void removeAccount(Context context, Account account) {
        AccountDao.getInstance(context).deleteAccount(account.getUserId());
        Account current = CorePlatform.getInstance().getAccount(context);
        // A null current account or a different user id leaves CorePlatform untouched.
        if (current != null && current.getUserId() == account.getUserId()) {
            CorePlatform.getInstance().setAccount(null);
        }
    }
}
