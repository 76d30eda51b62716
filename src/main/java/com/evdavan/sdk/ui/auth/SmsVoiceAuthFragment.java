/*
 * Shows the account's masked phone number, sends a voice verification code on request, and checks
 * the code the user types. The confirm button sends the code only when the protocol box is ticked,
 * and after a successful send it stays locked behind a 60-second countdown. Filling the code view
 * sends the verify request automatically, with no protocol check. Success and cancel go to the
 * listener taken from AuthManager with type MOBILE, and buttonEnabled carries the button state
 * across configuration changes.
 */
package com.evdavan.sdk.ui.auth;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.callback.ResultCallback;
import com.evdavan.sdk.lite.params.AuthType;
import com.evdavan.sdk.manager.AuthManager;
import com.evdavan.sdk.ui.AsyncTaskBase;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.task.UserInfoApi;
import com.evdavan.sdk.ui.view.ProtocolTextView;
import com.evdavan.sdk.ui.view.VerifyCodeView;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class SmsVoiceAuthFragment extends BaseFragment {

    /**
     * Bound to the thread that creates the fragment; it runs hideTipRunnable 2 s after a confirm
     * click.
     */
    private final Handler handler = new Handler();

    @ViewMapping(str_ID = "ivClose")
    private ImageView closeButton;

    @ViewMapping(str_ID = "tvNumber")
    private TextView phoneNumberText;

    @ViewMapping(str_ID = "vcvAuthCode")
    private VerifyCodeView codeInput;

    @ViewMapping(str_ID = "tvVoiceAuthCodeTips")
    private TextView voiceTipText;

    @ViewMapping(str_ID = "btnConfirm")
    private Button confirmButton;

    @ViewMapping(str_ID = "llUserProtocolLayout")
    private ViewGroup protocolLayout;
    @ViewMapping(str_ID = "cbUserProtocol")
    private CheckBox protocolCheckBox;
    @ViewMapping(str_ID = "tvUserProtocol")
    private ProtocolTextView protocolText;

    private Account account;
    private CountDownTimer countDownTimer;
    /**
     * Optional "qr_value" argument; it stays null without arguments and is passed as-is to
     * verifyAuthCode.
     */
    private String qrValue;
    private EvdavanPlatform.OnAuthListener authListener;

    @Override
    protected void onInitData() {
        super.onInitData();
        setFragmentSize(6);
        account = CorePlatform.getInstance().getAccount(mContext);
        authListener = AuthManager.getInstance().getAuthListener();
        if(getArguments() != null) {
            qrValue = getArguments().getString("qr_value");
        }
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_auth_voice_layout"), null);
        ViewInjector.inject(this, view);
        bindListeners();
        return view;
    }

    @Override
    protected void onInitViewData() {
        super.onInitViewData();
        loadUserInfo();
        // buttonEnabled is true on first creation and false only when it was saved while locked.
        // In that case a full 60-second countdown starts again, not the time that was left.
        if(buttonEnabled) {
            confirmButton.setEnabled(true);
            confirmButton.setText(getResString("lib_auth_voice_send_auth_code"));
        } else {
            confirmButton.setEnabled(false);
            startCountDown();
        }
    }

    private void loadUserInfo() {
        // Only the server's masked number is shown; on failure the text is left unchanged and a
        // warning is logged.
        UserInfoApi.getUserInfo(mContext, account.getUserId(), account.getToken(), new ResultCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                phoneNumberText.setText(account.getShowCellphone());
            }

            @Override
            public void onFail(int code, String message) {
                Logger.warn("SmsVoiceAuthFragment", "getUserInfo onFail: " + code + message);
            }
        });
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isProtocolChecked()) {
                    ToastUtil.show(mActivity, getResString("lib_please_check_terms"));
                } else {
                    // The input is cleared and locked and the tip is shown for 2 s even when there
                    // is no network, in which case no request is sent and no message is shown.
                    codeInput.clear();
                    voiceTipText.setVisibility(View.VISIBLE);
                    codeInput.setEnabled(false);
                    handler.postDelayed(hideTipRunnable, 2000);
                    if (NetworkUtil.getInstance(mContext).isAvailable()) {
                        new VoiceCodeTask().execute();
                    }
                }
            }
        });
        codeInput.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The content is trimmed, so a whitespace-only entry shows the empty-code toast
                // instead of sending a request.
                if (!StringUtil.isEmpty(codeInput.getEditContent().trim())) {
                    if (NetworkUtil.getInstance(mContext).isAvailable()) {
                        new VerifyCodeTask(codeInput.getEditContent().trim()).execute();
                    }
                } else {
                    ToastUtil.show(mContext,getResString("lib_auth_code_null"));
                }
            }

            @Override
            public void invalidContent() {

            }
        });
        // Posted so it runs after layout. The rectangle is in protocolLayout's coordinates, so
        // taps in its top-left 45 by 40 dp area reach the checkbox.
        protocolCheckBox.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect(0, 0, DensityUtil.dp2px(mContext, 45), DensityUtil.dp2px(mContext,40));
                protocolLayout.setTouchDelegate(new TouchDelegate(rect, protocolCheckBox));
            }
        });
        protocolText.setProtocolClickListener(new ProtocolTextView.OnProtocolClickListener() {
            @Override
            public void onProtocolClick(String protocolUrl) {
                ActivityLogin.showProtocol(mContext,protocolUrl);
            }
        });
    }

    /**
     * 查看当前用户是否勾选用户协议
     *
     * @return true 勾选，false 未勾选
     */
    private boolean isProtocolChecked() {
        return protocolCheckBox.isChecked();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (authListener != null) {
            // Cancel is reported after the base class has handled the back press.
            authListener.onAuthCancel(AuthType.MOBILE);
        }
    }

    /**
     * Sends a voice code to the account's phone with code 17, the same number the verify call
     * uses. Only a successful send locks the button and starts the countdown; after a failure the
     * button stays usable.
     */
    private class VoiceCodeTask extends AsyncTaskBase {


        public VoiceCodeTask() {
            super(SmsVoiceAuthFragment.this.mContext, "", false);
        }

        @Override
        protected ApiResponse<?> doInBackground(Object... params) {
            AuthApi authApi = new AuthApi(contextRef.get());
            return authApi.sendAuthCode(account, account.getPhone(), 17);
        }

        @Override
        protected void onSuccess(ApiResponse<?> response) {
            super.onSuccess(response);
            confirmButton.setEnabled(false);
            startCountDown();
        }
    }
    private class VerifyCodeTask extends AsyncTaskBase {
        private final String code;

        public VerifyCodeTask(String code) {
            super(SmsVoiceAuthFragment.this.mContext, SmsVoiceAuthFragment.this.getResString("lib_send_auth_code_verifying"));
            this.code = code;
        }

        @Override
        protected ApiResponse<?> doInBackground(Object... params) {
            AuthApi authApi = new AuthApi(contextRef.get());
            // Verification reuses the same 17, together with "1" and the optional qrValue.
            return authApi.verifyAuthCode(account, account.getPhone(), code, 17, "1", qrValue);
        }

        @Override
        protected void onSuccess(ApiResponse<?> response) {
            // Unlike VoiceCodeTask, this does not call super.onSuccess; it reports success and
            // then finishes the host activity.
            if (authListener != null) {
                authListener.onAuthSuccess(AuthType.MOBILE);
            }
            SmsVoiceAuthFragment.this.finishActivity();
        }

        @Override
        protected void onFail(ApiResponse<?> response) {
            // Nothing is shown if the context has been released. Otherwise an empty server message
            // falls back to the generic verify-failed string.
            Context context = contextRef.get();
            if (context != null) {
                if (TextUtils.isEmpty(response.getMessage())) {
                    ToastUtil.show(context, SmsVoiceAuthFragment.this.getResString("lib_send_auth_code_verify_failed"));
                } else {
                    ToastUtil.show(context, "" + response.getMessage());
                }
            }
        }
    }


    /**
     * Written only in saveDataBeforeConfigurationChanged; false means a countdown was running when
     * the state was saved.
     */
    protected boolean buttonEnabled = true;
    private final Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            voiceTipText.setVisibility(View.GONE);
            codeInput.setEnabled(true);
        }
    };

    public void startCountDown() {

        // Cancels any running timer first, so only one countdown ever drives the button text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(60 * 1000, 1000) {//CountDownTimer  -  参数1为总时间 ，参数2 为间隔时间
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds: for example, 45500 ms left shows "45s".
                confirmButton.setText(millisUntilFinished/1000 + "s");
            }

            @Override
            public void onFinish() {
                confirmButton.setEnabled(true);
                confirmButton.setText(getResString("lib_auth_voice_send_auth_code"));
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Snapshot of the button state that onInitViewData reads once the view has been recreated.
        buttonEnabled = confirmButton.isEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so it cannot tick against the destroyed fragment's views.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
