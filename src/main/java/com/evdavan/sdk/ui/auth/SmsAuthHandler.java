/*
 * Runs the SMS code step as a dialog built in authorize. authorize must run first, because it sets
 * the context, the account and the dialog that the tasks and listeners use. Send runs SendCodeTask
 * to have a code sent to the account's phone. Confirm runs VerifyCodeTask with the typed code, and
 * its success closes the dialog and passes the returned ticket on. Cancel or back cancels the
 * dialog, which reaches the callback only as onCancel.
 */
package com.evdavan.sdk.ui.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.AuthToken;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.AsyncTaskBase;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * Step 103: a dialog with the bound phone where the player has an SMS code sent and types it; a
 * right code gets a one-use ticket, handed on as AuthToken type 103 for the server to verify.
 */
public class SmsAuthHandler extends BaseAuthHandler {

    private static final String TAG = "SmsAuthHandler";

    // 17 would be a voice call.
    private static final int CODE_TYPE_SMS = 16;

    @ViewMapping(str_ID = "tvSmsPhone")
    private TextView phoneText;
    @ViewMapping(str_ID = "etSmsCode")
    private EditText codeEdit;
    @ViewMapping(str_ID = "btnSmsSend")
    private Button sendButton;
    @ViewMapping(str_ID = "btnSmsConfirm")
    private Button confirmButton;
    @ViewMapping(str_ID = "btnSmsCancel")
    private Button cancelButton;

    private Dialog dialog;
    private Account account;

    @Override
    public void authorize(Activity activity) {
        super.authorize(activity);
        // There must be a logged-in account here: its phone is read right below and again by both
        // tasks.
        account = CorePlatform.getInstance().getAccount(activity);

        View view = activity.getLayoutInflater().inflate(ResourceHelper.getLayoutId(activity, "lib_auth_sms_layout"), null);
        ViewInjector.inject(this, view);
        // The display phone is preferred and the raw phone is used only when it is empty; either
        // way, both tasks send and verify against account.getPhone(), not the shown value.
        String phone = TextUtils.isEmpty(account.getShowCellphone()) ? account.getPhone() : account.getShowCellphone();
        phoneText.setText(String.format(ResourceHelper.getString(activity, "lib_auth_sms_phone"), phone));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is the activity stored by super.authorize, so the task's loading dialog
                // appears on that activity.
                new SendCodeTask(context).execute();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code of only spaces counts as empty: it shows the toast and makes
                // no request.
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(context, ResourceHelper.getString(context, "lib_auth_code_null"));
                } else {
                    new VerifyCodeTask(context, code).execute();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Outside taps don't close the dialog; back still cancels it, because it stays cancelable
        // and so reaches onCancel below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.show();
    }

    private class SendCodeTask extends AsyncTaskBase {

        SendCodeTask(Context context) {
            super(context, ResourceHelper.getString(context, "lib_loading_wait_msg"));
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the UI thread. There is no onSuccess override here, so a sent code changes
            // nothing in this dialog; whatever happens after the call is left to AsyncTaskBase.
            return new AuthApi(contextRef.get()).sendAuthCode(account, account.getPhone(), CODE_TYPE_SMS);
        }
    }

    private class VerifyCodeTask extends AsyncTaskBase {
        private final String code;

        VerifyCodeTask(Context context, String code) {
            super(context, ResourceHelper.getString(context, "lib_send_auth_code_verifying"));
            this.code = code;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // "0": only a ticket; AuthManager has it verified with the QR value.
            return new AuthApi(contextRef.get()).verifyAuthCode(account, account.getPhone(), code, CODE_TYPE_SMS, "0", null);
        }

        @Override
        protected void onSuccess(ApiResponse<?> response) {
            Logger.info(TAG, "sms code verified");
            // dismiss rather than cancel, so the cancel listener set in authorize does not fire
            // and the caller gets only onSuccess.
            dialog.dismiss();
            if (callback != null) {
                AuthToken authToken = new AuthToken();
                // The response data is cast to String; that ticket becomes the token.
                authToken.token = (String) response.getData();
                authToken.type = 103;
                callback.onSuccess(authToken);
            }
        }
    }
}
