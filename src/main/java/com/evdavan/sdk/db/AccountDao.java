/*
 * Stores accounts in a SQLite table keyed by user id, each row holding the account as JSON plus
 * current and login_time columns used for querying. One helper, created lazily on the application
 * context, serves all callers, and its methods are synchronized so reads and writes from this
 * process do not interleave. Reads rebuild accounts from JSON, sorted by login time.
 */
package com.evdavan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.network.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** The accounts logged in on this device; at most one is current, logged-out ones stay saved. */
public class AccountDao extends SQLiteOpenHelper {

    private static final String TABLE = "accounts";

    /**
     * volatile so the double-checked read in getInstance sees a fully built helper.
     */
    private static volatile AccountDao instance;

    private AccountDao(Context context) {
        // Version 1 with an empty onUpgrade, so the table made in onCreate is the only schema this
        // helper knows.
        super(context.getApplicationContext(), "evdavan_accounts.db", null, 1);
    }

    public static AccountDao getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountDao.class) {
                if (instance == null) {
                    instance = new AccountDao(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id INTEGER PRIMARY KEY, current INTEGER, login_time INTEGER, account_json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds or updates the account; a current one becomes the only current account. */
    public synchronized void save(Account account) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            if (account.isCurrentLoginAccount()) {
                // Clearing every row's flag and inserting in one transaction means a failure
                // leaves the old current account in place.
                values.put("current", 0);
                db.update(TABLE, values, null, null);
            }
            values.put("user_id", account.getUserId());
            values.put("current", account.isCurrentLoginAccount() ? 1 : 0);
            values.put("login_time", account.getLoginTime());
            values.put("account_json", JsonParser.toJson(account));
            // CONFLICT_REPLACE on the user_id key rewrites an existing row whole, so saving the
            // same user twice keeps one row.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized Account getCurrentAccount() {
        List<Account> accounts = query("current = ?", "1");
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /** For getValidAccount. */
    public Account getAccount() {
        return getCurrentAccount();
    }

    public synchronized Account getLastAccount() {
        List<Account> accounts = getAccounts();
        // Rows come back by login_time descending, so index 0 is the latest login, current or not.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public synchronized List<Account> getAccounts() {
        return query(null);
    }

    /** The account stays saved, no longer current. */
    public synchronized void clearLogin(Account account) {
        ContentValues values = new ContentValues();
        values.put("current", 0);
        // Only the column changes; the JSON keeps the flag it was saved with, which query
        // overrides on read.
        getWritableDatabase().update(TABLE, values, "user_id = ?", new String[]{String.valueOf(account.getUserId())});
    }

    public synchronized void deleteAccount(long userId) {
        // Removes the row outright, unlike clearLogin; an unknown user id deletes nothing.
        getWritableDatabase().delete(TABLE, "user_id = ?", new String[]{String.valueOf(userId)});
    }

    /** Last logged in first; the "current" column, not the JSON, says whether one is logged in. */
    private List<Account> query(String where, String... args) {
        List<Account> accounts = new ArrayList<Account>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"account_json", "current"}, where, args,
                null, null, "login_time DESC");
        try {
            while (cursor.moveToNext()) {
                Account account = JsonParser.fromJson(cursor.getString(0), Account.class);
                account.setCurrentLoginAccount(cursor.getInt(1) == 1);
                accounts.add(account);
            }
        } finally {
            cursor.close();
        }
        return accounts;
    }
}
