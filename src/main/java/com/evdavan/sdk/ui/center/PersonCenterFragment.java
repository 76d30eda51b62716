/*
 * The logged-in player's page. onInitView wires the five entry buttons, and onResume redraws the
 * account details each time the page comes back. Charge records are read from LoginRecordDao: they
 * are drawn on every resume and again after a server sync started in onInitViewData. When the
 * platform hides charge info, the records section is hidden and neither the sync nor the record
 * drawing runs. With no account, showAccount closes the page.
 */
package com.evdavan.sdk.ui.center;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.db.LoginRecordDao;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.CustomAsyncImageView;
import com.evdavan.sdk.util.AccountIconHelper;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The logged-in player's page: who he is, his account pages, logout and his charge records. */
public class PersonCenterFragment extends BaseFragment {

    /**
     * Record type passed to LoginRecordDao to select charge records.
     */
    private static final int RECORD_TYPE_CHARGE = 1;

    @ViewMapping(str_ID = "lib_person_avatar")
    private CustomAsyncImageView mAvatarView;
    @ViewMapping(str_ID = "lib_person_nick")
    private TextView mNickView;
    @ViewMapping(str_ID = "lib_person_platform")
    private ImageView mPlatformView;
    @ViewMapping(str_ID = "lib_person_uid")
    private TextView mUidView;
    @ViewMapping(str_ID = "lib_person_phone")
    private TextView mPhoneView;
    @ViewMapping(str_ID = "lib_person_realname")
    private TextView mRealNameView;
    @ViewMapping(str_ID = "lib_person_account_manage")
    private Button mAccountManageButton;
    @ViewMapping(str_ID = "lib_person_bind_phone")
    private Button mBindPhoneButton;
    @ViewMapping(str_ID = "lib_person_change_password")
    private Button mChangePasswordButton;
    @ViewMapping(str_ID = "lib_person_real_name")
    private Button mRealNameButton;
    @ViewMapping(str_ID = "lib_person_logout")
    private Button mLogoutButton;
    @ViewMapping(str_ID = "lib_person_records_title")
    private TextView mRecordsTitleView;
    @ViewMapping(str_ID = "lib_person_records")
    private LinearLayout mRecordsLayout;

    @Override
    protected void onInitTitle(boolean force) {
        // Passes true whatever force it is given, so this page always has its title bar.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_title_person_center"));
    }

    @Override
    protected View onInitView(View view) {
        View content = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_person_center"), null);
        ViewInjector.inject(this, content);
        // the entries run the game's own calls, with their checks
        View.OnClickListener entries = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvdavanPlatform sdk = EvdavanPlatform.getInstance();
                // Clicks are told apart by view identity; any view other than the four named
                // buttons, that is the logout button, falls to the last branch.
                if (v == mAccountManageButton) {
                    sdk.startAccountManage(mActivity);
                } else if (v == mBindPhoneButton) {
                    sdk.verifyPhoneState(mActivity);
                } else if (v == mChangePasswordButton) {
                    sdk.startChangePassword(mActivity);
                } else if (v == mRealNameButton) {
                    sdk.realNameAuthentication(mActivity, LoginManager.getInstance().getIdentificationStateListener());
                } else {
                    // Logs out while keeping saved data, then closes the page, so no later resume
                    // tries to show the logged-out account.
                    mCorePlatform.logoutKeepData(mContext);
                    finishActivity();
                }
            }
        };
        // All five buttons share one listener; each must be injected, because a null entry would
        // fail here.
        for (View entry : new View[]{mAccountManageButton, mBindPhoneButton, mChangePasswordButton, mRealNameButton, mLogoutButton}) {
            entry.setOnClickListener(entries);
        }
        return content;
    }

    @Override
    protected void onInitViewData() {
        super.onInitViewData();
        // When hidden, both record views are gone and no sync is started, so showRecords is never
        // called for this page.
        if (isChargeInfoHidden()) {
            mRecordsTitleView.setVisibility(View.GONE);
            mRecordsLayout.setVisibility(View.GONE);
            return;
        }
        mCorePlatform.startSync(mContext, new CorePlatform.SyncCallback() {
            @Override
            public void onSyncComplete(ApiResponse<?> response) {
                if (isAdded()) {
                    // Redraws with the synced data; isAdded guards against a sync that finishes
                    // after the fragment has left its activity.
                    showRecords();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // the pages opened from here may change the account
        showAccount();
        if (!isChargeInfoHidden()) {
            showRecords();
        }
    }

    private void showAccount() {
        Account account = mCorePlatform.getAccount(mContext);
        // No logged-in account, for example after a logout on a page opened from here, closes the
        // page instead of drawing it.
        if (account == null) {
            finishActivity();
            return;
        }
        mAvatarView.setUrl(account.getAvatar(), true);
        mNickView.setText(account.getDisplayName());
        int iconId = AccountIconHelper.getPlatformIconResId(mContext, account);
        // A non-positive id means there is no icon for this account's platform, so the icon view
        // is hidden rather than left showing an old image.
        if (iconId > 0) {
            mPlatformView.setImageResource(iconId);
            mPlatformView.setVisibility(View.VISIBLE);
        } else {
            mPlatformView.setVisibility(View.GONE);
        }
        mUidView.setText(String.format(getResString("lib_person_uid"), String.valueOf(account.getUserId())));
        if (EvdavanPlatform.getInstance().isHasBindCellphone(mContext)) {
            // The display phone is preferred over the raw phone; a null phone prints as an empty
            // string, because String.format would otherwise print "null".
            String shown = StringUtil.isEmpty(account.getShowCellphone()) ? account.getPhone() : account.getShowCellphone();
            mPhoneView.setText(String.format(getResString("lib_person_phone_bound"), shown == null ? "" : shown));
        } else {
            mPhoneView.setText(getResString("lib_person_phone_unbound"));
        }
        mRealNameView.setText(getResString(EvdavanPlatform.getInstance().isHasIdentification(mContext) ? "lib_person_realname_done" : "lib_person_realname_none"));
    }

    private void showRecords() {
        Account account = mCorePlatform.getAccount(mContext);
        if (account == null) {
            return;
        }
        List<LoginRecordDao.Record> records = LoginRecordDao.getInstance(mContext).getRecords(account, RECORD_TYPE_CHARGE);
        // Cleared first, because this runs on every resume and again after the sync; without it,
        // rows would pile up.
        mRecordsLayout.removeAllViews();
        // An empty result shows a single row with the empty text instead of a list.
        if (records.isEmpty()) {
            TextView empty = new TextView(mActivity);
            empty.setText(getResString("lib_person_records_empty"));
            mRecordsLayout.addView(empty);
            return;
        }
        // Uses the device's time zone and locale; for example, a record time of 0 ms on a UTC
        // device shows "1970-01-01 00:00".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        for (LoginRecordDao.Record record : records) {
            TextView item = new TextView(mActivity);
            // The item string must take three arguments in this order: formatted time, amount,
            // description.
            item.setText(String.format(getResString("lib_person_record_item"), format.format(new Date(record.getTime())),
                    record.getAmount(), record.getDescription()));
            mRecordsLayout.addView(item);
        }
    }

    private boolean isChargeInfoHidden() {
        return EvdavanPlatform.getInstance().isHidePersonChargeInfo(mContext);
    }
}
