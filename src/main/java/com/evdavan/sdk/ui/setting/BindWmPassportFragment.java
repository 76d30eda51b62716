/*
 * Takes a WM passport account and password and sends them, with the current account, to
 * bindWmPassport. On success it records the returned passport under the player's user id. The
 * passport's id goes to CorePlatform as its token and to the bind listener, if one is set, before
 * the page closes.
 */
package com.evdavan.sdk.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ActivityWmPassport;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.manager.WmPassportManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.AsyncTaskBase;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * Binds a WM passport (account and password) to the player's account; the passport is kept as
 * gameBindWmPassport keeps one (account, else uid) and goes to CorePlatform's listener.
 */
public class BindWmPassportFragment extends BaseFragment {

  @ViewMapping(str_ID = "lib_wm_passport_account")
  private EditText mAccountEdit;
  @ViewMapping(str_ID = "lib_wm_passport_password")
  private EditText mPasswordEdit;
  @ViewMapping(str_ID = "lib_wm_passport_bind")
  private Button mBindButton;

  @Override
  protected void onInitTitle(boolean force) {
    super.onInitTitle(true);
    mTitleLayout.setTitle(getResString("lib_title_bind_wm_passport"));
  }

  @Override
  protected View onInitView(View view) {
    View content = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_bind_wm_passport"), null);
    ViewInjector.inject(this, content);
    mBindButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        bind();
      }
    });
    return content;
  }

  private void bind() {
    final Account account = mCorePlatform.getAccount(mContext);
    // The account is trimmed but the password is not, so spaces in a password are kept.
    final String wmAccount = mAccountEdit.getText().toString().trim();
    final String wmPassword = mPasswordEdit.getText().toString();
    if (StringUtil.isEmpty(wmAccount) || StringUtil.isEmpty(wmPassword)) {
      ToastUtil.show(mContext, getResString("lib_wm_passport_empty"));
      return;
    }
    new AsyncTaskBase(mActivity, getResString("lib_account_loading")) {
      @Override
      protected Object doInBackground(Object... params) {
        return new AuthApi(mContext).bindWmPassport(account, wmAccount, wmPassword);
      }

      @Override
      protected void onSuccess(ApiResponse<?> response) {
        ActivityWmPassport passport = (ActivityWmPassport) response.getData();
        // Keyed by user id, so each account keeps its own passport.
        WmPassportManager.getInstance().setPassport(account.getUserId(), passport);
        // For example, a passport with an empty WM account and WM uid 9001 yields "9001", and one
        // with account "abc" yields "abc".
        String wmId = StringUtil.isEmpty(passport.getWmAccount()) ? passport.getWmUid() : passport.getWmAccount();
        // The token slot holds this id, which AccountManageFragment clears when the player
        // switches.
        mCorePlatform.setToken(wmId);
        ToastUtil.show(mContext, getResString("lib_wm_passport_success"));
        // A failed bind gets only AsyncTaskBase's default handling, and the listener hears nothing
        // then.
        EvdavanPlatform.OnBindWmPassportListener listener = mCorePlatform.getBindWmPassportListener();
        if (listener != null) {
          listener.onSuccess(wmId);
        }
        finishActivity();
      }
    }.execute();
  }
}
