/*
 * Submits a real name and id number for the current account. On success it stores the returned
 * identification on that account in CorePlatform and in storage. The game's identification
 * listener is told the outcome at most once: 1 after a successful submission, or 0 when the
 * activity finishes without one.
 */
package com.evdavan.sdk.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.AsyncTaskBase;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * The name and id number go to the server, the account keeps the identification it answers, and
 * the listener LoginManager holds hears 1, or 0 when the page closes without it.
 */
public class RealNameFragment extends BaseFragment {

  private static final int STATE_NOT_REAL_NAMED = 0;
  /**
   * These are the two values handed to onIdentificationFinished.
   */
  private static final int STATE_REAL_NAMED = 1;

  @ViewMapping(str_ID = "lib_real_name_name")
  private EditText mNameEdit;
  @ViewMapping(str_ID = "lib_real_name_id")
  private EditText mIdNoEdit;
  @ViewMapping(str_ID = "lib_real_name_submit")
  private Button mSubmitButton;

  /**
   * Guards report so that a success followed by the page closing does not also send 0.
   */
  private boolean mReported;

  @Override
  protected void onInitTitle(boolean force) {
    super.onInitTitle(true);
    mTitleLayout.setTitle(getResString("lib_title_real_name"));
  }

  @Override
  protected View onInitView(View view) {
    View content = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_real_name"), null);
    ViewInjector.inject(this, content);
    mSubmitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });
    return content;
  }

  private void submit() {
    final Account account = mCorePlatform.getAccount(mContext);
    final String name = mNameEdit.getText().toString().trim();
    // Both fields are trimmed, so input made only of spaces counts as empty.
    final String idNo = mIdNoEdit.getText().toString().trim();
    if (StringUtil.isEmpty(name) || StringUtil.isEmpty(idNo)) {
      ToastUtil.show(mContext, getResString("lib_real_name_empty"));
      return;
    }
    new AsyncTaskBase(mActivity, getResString("lib_account_loading")) {
      @Override
      protected Object doInBackground(Object... params) {
        return new AuthApi(mContext).realName(account, name, idNo);
      }

      @Override
      protected void onSuccess(ApiResponse<?> response) {
        // The response data is taken as an Account.Identification and replaces the account's
        // earlier one.
        account.setIdentification((Account.Identification) response.getData());
        mCorePlatform.setAccount(account);
        AccountDao.getInstance(mContext).save(account);
        ToastUtil.show(mContext, getResString("lib_real_name_success"));
        // Reporting before finishActivity sets mReported, so the onDestroy that follows sends
        // nothing.
        report(STATE_REAL_NAMED);
        finishActivity();
      }
    }.execute();
  }

  private void report(int state) {
    if (mReported) {
      return;
    }
    mReported = true;
    EvdavanPlatform.OnIdentificationStateListener listener = LoginManager.getInstance().getIdentificationStateListener();
    if (listener != null) {
      // A null listener means nobody is waiting, but the flag is still set.
      listener.onIdentificationFinished(state);
    }
  }

  @Override
  public void onDestroy() {
    // closed without a real name: the game is told, so it does not wait
    if (mActivity.isFinishing()) {
      // This runs only when the activity is finishing. A fragment destroyed while its activity
      // lives on, or during a recreation, reports nothing.
      report(STATE_NOT_REAL_NAMED);
    }
    super.onDestroy();
  }
}
