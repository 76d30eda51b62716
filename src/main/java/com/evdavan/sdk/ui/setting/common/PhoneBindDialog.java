/*
 * Builds a titleless dialog from the lib_dialog_phone_bind layout and lets ViewInjector fill the
 * @ViewMapping fields from it. show writes the account's phone into the message, and Verify
 * dismisses the dialog before it starts phone verification. The constructor sets up the message
 * view and both buttons, so it must finish before show is called.
 */
package com.evdavan.sdk.ui.setting.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.setting.ActivityPersonCenter;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

/** Tells the player which phone is bound; Verify opens the phone verification page. */
public class PhoneBindDialog {

  private final Context mContext;
  private final Dialog mDialog;

  @ViewMapping(str_ID = "lib_phone_bind_message")
  private TextView mMessageView;
  @ViewMapping(str_ID = "lib_phone_bind_verify")
  private Button mVerifyButton;
  @ViewMapping(str_ID = "lib_phone_bind_close")
  private Button mCloseButton;

  public PhoneBindDialog(Context context) {
    mContext = context;
    mDialog = new Dialog(context);
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View content = View.inflate(context, ResourceHelper.getLayoutId(context, "lib_dialog_phone_bind"), null);
    // Injection must come before the listeners below. An id name missing from the layout leaves
    // its button null, and setOnClickListener would then throw.
    ViewInjector.inject(this, content);
    mDialog.setContentView(content);
    mVerifyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mDialog.dismiss();
        ActivityPersonCenter.startPhoneVerification(mContext);
      }
    });
    mCloseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mDialog.dismiss();
      }
    });
  }

  public void show(Account account) {
    // The shown cellphone is used unless it is blank, then the phone, then the contact info. For
    // example, a blank shown cellphone and a phone of "13800000000" give "13800000000". A null
    // that survives all three becomes "" before formatting.
    String phone = StringUtil.isEmpty(account.getShowCellphone()) ? account.getPhone() : account.getShowCellphone();
    if (StringUtil.isEmpty(phone)) {
      phone = account.getShowContactInfo();
    }
    mMessageView.setText(String.format(ResourceHelper.getString(mContext, "lib_phone_bind_message"), phone == null ? "" : phone));
    mDialog.show();
  }
}
