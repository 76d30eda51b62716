/*
 * Runs a two-step phone flow. sendCode asks the server to send a code to the entered number, and
 * confirm sends the number and code to either verifyPhone or bindPhone. The mode is fixed once in
 * onInitData from the arguments and from whether the account already has a phone. A bind copies
 * the returned phone onto the current account in CorePlatform and storage. Both modes then toast,
 * broadcast locally and close the page.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.pay.util.DfgaPlatformHelper;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.AsyncTaskBase;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

/**
 * Binds a phone (type 3) or verifies the bound one (type 2) with a code the server sends; asked to
 * verify an account without a phone, it binds one. The local broadcast BIND_OR_VERIFY_PHONE tells
 * 1 bound, 2 verified, 3 a verification failed.
 */
public class BindPhoneFragment extends BaseFragment {

  private static final short TYPE_VERIFY = 2;
  private static final short TYPE_BIND = 3;

  @ViewMapping(str_ID = "lib_bind_phone_number")
  private EditText mPhoneEdit;
  @ViewMapping(str_ID = "lib_bind_phone_send_code")
  private Button mSendCodeButton;
  @ViewMapping(str_ID = "lib_bind_phone_code")
  private EditText mCodeEdit;
  @ViewMapping(str_ID = "lib_bind_phone_confirm")
  private Button mConfirmButton;

  /**
   * Defaults to binding when there are no arguments or they hold no type.
   */
  private short mType = TYPE_BIND;
  /** Type 2 on an account with a bound phone; otherwise the page binds one. */
  private boolean mVerifying;
  private String mSource;
  private String mDfgaAuthCodeType;

  @Override
  protected void onInitData() {
    super.onInitData();
    Bundle args = getArguments();
    if (args != null) {
      mType = args.getShort("extra_bind_phone_type", TYPE_BIND);
      mSource = args.getString("source");
      mDfgaAuthCodeType = args.getString("dfgaAuthCodeType");
    }
    // For example, type 2 in the arguments with no bound phone gives mVerifying false, so the
    // title, the code request and confirm all act as a bind, while mType stays 2 for
    // failVerification.
    mVerifying = mType == TYPE_VERIFY && EvdavanPlatform.getInstance().isHasBindCellphone(mContext);
  }

  @Override
  protected void onInitTitle(boolean force) {
    super.onInitTitle(true);
    mTitleLayout.setTitle(getResString(mVerifying ? "lib_title_verify_phone" : "lib_title_bind_phone"));
  }

  @Override
  protected View onInitView(View view) {
    View content = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_bind_phone"), null);
    ViewInjector.inject(this, content);
    mSendCodeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendCode();
      }
    });
    mConfirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirm();
      }
    });
    return content;
  }

  private void sendCode() {
    final Account account = mCorePlatform.getAccount(mContext);
    final String phone = mPhoneEdit.getText().toString().trim();
    if (StringUtil.isEmpty(phone)) {
      ToastUtil.show(mContext, getResString("lib_bind_phone_empty"));
      return;
    }
    // The sendAuthCode event is uploaded before the request, so it is logged even if sending the
    // code then fails. source and authCodeType are null when there were no arguments.
    HashMap<String, String> event = CommonParams.buildAccountParams(account);
    event.put("source", mSource);
    event.put("authCodeType", mDfgaAuthCodeType);
    DfgaPlatformHelper.getInstance().uploadEvent(mContext, "sendAuthCode", event);
    new AsyncTaskBase(mActivity, getResString("lib_account_loading")) {
      @Override
      protected Object doInBackground(Object... params) {
        // The code type sent follows the effective mode, not mType: 3 for a bind, and 2 only when
        // an existing phone is verified.
        return new AuthApi(mContext).sendPhoneCode(account, phone, mVerifying ? TYPE_VERIFY : TYPE_BIND);
      }

      @Override
      protected void onSuccess(ApiResponse<?> response) {
        ToastUtil.show(mContext, getResString("lib_bind_phone_code_sent"));
      }
    }.execute();
  }

  private void confirm() {
    final Account account = mCorePlatform.getAccount(mContext);
    final String phone = mPhoneEdit.getText().toString().trim();
    final String code = mCodeEdit.getText().toString().trim();
    // Both fields share one empty-input message.
    if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(code)) {
      ToastUtil.show(mContext, getResString("lib_bind_phone_empty"));
      return;
    }
    new AsyncTaskBase(mActivity, getResString("lib_account_loading")) {
      @Override
      protected Object doInBackground(Object... params) {
        AuthApi api = new AuthApi(mContext);
        return mVerifying ? api.verifyPhone(account, phone, code) : api.bindPhone(account, phone, code);
      }

      @Override
      protected void onSuccess(ApiResponse<?> response) {
        if (!mVerifying) {
          // The bind response carries an Account whose phone and showCellphone are copied onto the
          // current account; its other fields are not used.
          Account bound = (Account) response.getData();
          account.setPhone(bound.getPhone());
          account.setShowCellphone(bound.getShowCellphone());
          mCorePlatform.setAccount(account);
          AccountDao.getInstance(mContext).save(account);
        }
        ToastUtil.show(mContext, getResString(mVerifying ? "lib_verify_phone_success" : "lib_bind_phone_success"));
        sendResult(mVerifying ? EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_SUCCESS
            : EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_BIND_SUCCESS);
        // The toast and broadcast come before finishActivity, so listeners hear the result even
        // though the page then closes.
        finishActivity();
      }

      @Override
      protected void onFail(ApiResponse<?> response) {
        // The base class's handling still runs, and failVerification only adds the broadcast.
        super.onFail(response);
        failVerification();
      }

      @Override
      protected void onException(ApiResponse<?> response) {
        super.onException(response);
        failVerification();
      }
    }.execute();
  }

  /** A verification the game asked for (type 2) failed; a plain bind only shows the message. */
  private void failVerification() {
    // Checks mType, not mVerifying, so a type 2 request that fell back to binding still reports a
    // failed verification.
    if (mType == TYPE_VERIFY) {
      sendResult(EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_FAIL);
    }
  }

  private void sendResult(int result) {
    Intent intent = new Intent(EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST);
    intent.putExtra(EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY, result);
    // A local broadcast reaches only receivers registered through LocalBroadcastManager within
    // this app's process.
    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
  }
}
