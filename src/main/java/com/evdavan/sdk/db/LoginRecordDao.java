/*
 * Stores per-account records in their own SQLite database through an anonymous helper held by one
 * lazily created instance. Rows are keyed by uid, type and record id, so saveRecords replaces a
 * record the server sends again instead of adding a copy. getLastSyncTime gives the newest kept
 * time for one account and type, and getRecords reads them back by time. All methods are
 * synchronized on the instance.
 */
package com.evdavan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdavan.sdk.bean.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's charge (1), consumption (2) and gift (3) records, synced by CorePlatform.startSync
 * (only those newer than the last kept of each type) and shown in the person center.
 */
public class LoginRecordDao {

    private static final String DB_NAME = "evdavan_records.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "records";

    private static volatile LoginRecordDao instance;

    private final SQLiteOpenHelper helper;

    public static LoginRecordDao getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginRecordDao.class) {
                if (instance == null) {
                    instance = new LoginRecordDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private LoginRecordDao(Context context) {
        // The helper is only built here; the database file opens on the first getReadableDatabase
        // or getWritableDatabase call.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (uid INTEGER NOT NULL, type INTEGER NOT NULL,"
                        + " record_id TEXT NOT NULL, amount TEXT, description TEXT, time INTEGER NOT NULL,"
                        + " PRIMARY KEY (uid, type, record_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The time of the newest kept record of that type, 0 when none. */
    public synchronized long getLastSyncTime(Account account, int type) {
        // uid and type are bound as arguments; only the table name is joined into the SQL.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT MAX(time) FROM " + TABLE + " WHERE uid = ? AND type = ?",
                new String[]{String.valueOf(account.getUserId()), String.valueOf(type)});
        try {
            // MAX over no rows gives one row holding NULL, hence the isNull check, so a type with
            // nothing kept returns 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Keeps the records (Record items) for the account, replacing those already kept. */
    public synchronized void saveRecords(Account account, List records) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty list commits an empty transaction and changes nothing.
            for (Object item : records) {
                // Each item is cast to Record, so anything else throws ClassCastException and
                // endTransaction rolls back every row written before it.
                Record record = (Record) item;
                ContentValues values = new ContentValues();
                values.put("uid", account.getUserId());
                // type and id come from each record, not a parameter, so one call may store
                // records of several types.
                values.put("type", record.type);
                values.put("record_id", record.id);
                values.put("amount", record.getAmount());
                values.put("description", record.getDescription());
                values.put("time", record.getTime());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The account's records of that type, newest first. */
    public synchronized List<Record> getRecords(Account account, int type) {
        List<Record> records = new ArrayList<Record>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT amount, description, time FROM " + TABLE
                        + " WHERE uid = ? AND type = ? ORDER BY time DESC",
                new String[]{String.valueOf(account.getUserId()), String.valueOf(type)});
        try {
            while (cursor.moveToNext()) {
                // Only amount, description and time are read back; id and type stay at their
                // defaults in returned records.
                Record record = new Record();
                record.amount = cursor.getString(0);
                record.description = cursor.getString(1);
                record.time = cursor.getLong(2);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /** One record as the server sends it. */
    public static class Record {

        private String id;
        private int type;
        private String amount;
        private String description;
        private long time;

        public String getAmount() {
            return amount;
        }

        public String getDescription() {
            return description;
        }

        public long getTime() {
            return time;
        }
    }
}
