/*
 * Wraps a plain Dialog holding old-password and new-password fields for one account. Confirm sends
 * both, with the account, to changePassword on an AsyncTaskBase and closes the dialog only on
 * success. Cancel just closes it.
 */
package com.evdavan.sdk.ui.setting.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.AsyncTaskBase;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/** Changes the password on the server; a refusal shows the server's message and the dialog stays. */
public class ChangePasswordDialog {

  /**
   * The context, account and dialog are fixed at construction, so show can be called again to
   * reopen the same fields with their text.
   */
  private final Context mContext;
  private final Account mAccount;
  private final Dialog mDialog;

  @ViewMapping(str_ID = "lib_change_password_old")
  private EditText mOldPasswordEdit;
  @ViewMapping(str_ID = "lib_change_password_new")
  private EditText mNewPasswordEdit;
  @ViewMapping(str_ID = "lib_change_password_confirm")
  private Button mConfirmButton;
  @ViewMapping(str_ID = "lib_change_password_cancel")
  private Button mCancelButton;

  public ChangePasswordDialog(Context context, Account account) {
    mContext = context;
    mAccount = account;
    mDialog = new Dialog(context);
    // The no-title feature must be requested before setContentView, hence this order.
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View content = View.inflate(context, ResourceHelper.getLayoutId(context, "lib_dialog_change_password"), null);
    // Fills the four ViewMapping fields from the inflated layout, and the listeners below need
    // them set.
    ViewInjector.inject(this, content);
    mDialog.setContentView(content);
    mConfirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });
    mCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mDialog.dismiss();
      }
    });
  }

  public void show() {
    mDialog.show();
  }

  private void submit() {
    // Neither password is trimmed, so leading or trailing spaces count as part of it.
    final String oldPassword = mOldPasswordEdit.getText().toString();
    final String newPassword = mNewPasswordEdit.getText().toString();
    // Only emptiness is checked here, and everything else is left to the server's answer.
    if (StringUtil.isEmpty(oldPassword) || StringUtil.isEmpty(newPassword)) {
      ToastUtil.show(mContext, ResourceHelper.getString(mContext, "lib_change_password_empty"));
      return;
    }
    new AsyncTaskBase(mContext, ResourceHelper.getString(mContext, "lib_account_loading")) {
      @Override
      protected Object doInBackground(Object... params) {
        return new AuthApi(mContext).changePassword(mAccount, oldPassword, newPassword);
      }

      @Override
      protected void onSuccess(ApiResponse<?> response) {
        ToastUtil.show(mContext, ResourceHelper.getString(mContext, "lib_change_password_success"));
        mDialog.dismiss();
      }
    }.execute();
  }
}
