/*
 * Account login page. onInitData loads the saved account and sets the passport switch from config,
 * and onInitViewData prefills the name and shows the fast-login entry when allowed. Login checks
 * the fields and the network, then runs a background login and hands the returned account to
 * LoginManager. Fast login goes through LiteLoginManager with the saved account. Close and back
 * both report a cancelled login after closing the page.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanConfig;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.lite.LiteLoginManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.AsyncTaskBase;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.task.VerifyLoginTask;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * The account login page: account, password, Login (an unknown name is registered). Closing it
 * cancels the login. Where allowed, a fast-login entry logs the saved account in.
 */
public class EvdavanLoginFragment extends BaseFragment {

    @ViewMapping(str_ID = "evdavan_login_account")
    private EditText accountEdit;
    @ViewMapping(str_ID = "evdavan_login_password")
    private EditText passwordEdit;
    @ViewMapping(str_ID = "evdavan_login_button")
    private Button loginButton;
    @ViewMapping(str_ID = "evdavan_login_close")
    private Button closeButton;
    @ViewMapping(str_ID = "evdavan_login_fast")
    private TextView fastLoginView;

    private Account savedAccount;

    @Override
    protected void onInitData() {
        // A non-null saved account prefills the name field and makes fast login possible; null
        // disables both.
        savedAccount = mCorePlatform.getSavedAccount(mContext);
        // Read from config every time the page initialises, so the platform follows the current
        // config value.
        mCorePlatform.setWmPassportSwitch(mContext, EvdavanConfig.getInstance().isWmPassportSwitchOn(mContext));
    }

    @Override
    protected View onInitView(View root) {
        View view = LayoutInflater.from(mContext).inflate(getResLayoutId("evdavan_fragment_login"), null);
        ViewInjector.inject(this, view);
        return view;
    }

    @Override
    protected void onInitViewData() {
        if (savedAccount != null) {
            accountEdit.setText(savedAccount.getUserName());
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Shown only when there is a saved account and either the platform supports fast login or
        // the config asks for the entry; otherwise it keeps its layout visibility.
        if (savedAccount != null && (mCorePlatform.hasFastLoginSupport(mContext)
                || EvdavanConfig.getInstance().shouldShowFastLogin(mContext))) {
            fastLoginView.setVisibility(View.VISIBLE);
            fastLoginView.setText(String.format(getResString("evdavan_login_fast"), savedAccount.getUserName()));
            fastLoginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fastLogin();
                }
            });
        }
    }

    /** A refused login leaves the page open with the server's message (AsyncTaskBase.onFail). */
    private void login() {
        final String name = accountEdit.getText().toString().trim();
        // The password is not trimmed, so spaces count as part of it, while the name is trimmed.
        final String password = passwordEdit.getText().toString();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.show(mContext, getResString("lib_login_account_empty"));
        } else if (StringUtil.isEmpty(password)) {
            ToastUtil.show(mContext, getResString("lib_login_password_empty"));
        } else if (NetworkUtil.getInstance(mContext).isAvailable(true)) {
            // The activity, not mContext, is given to the task for its loading dialog and to
            // LoginManager.
            final Context context = mActivity;
            new AsyncTaskBase(context, getResString("lib_loading_wait_msg")) {
                @Override
                protected Object doInBackground(Object... params) {
                    return new AuthApi(context).login(name, password);
                }

                @Override
                protected void onSuccess(ApiResponse<?> response) {
                    // The response data is cast to Account; this page does not close itself here,
                    // and what follows is left to LoginManager.
                    LoginManager.getInstance().onAccountLogin(context, (Account) response.getData());
                }
            }.execute();
        }
    }

    private void fastLogin() {
        final Context context = mActivity;
        // The flag is set before the call and cleared only on failure; after success it stays set.
        mCorePlatform.setFastLogin(true);
        LiteLoginManager.getInstance().login(context, savedAccount, true, true, new VerifyLoginTask.Callback() {
            @Override
            public void onSuccess() {
                LoginManager.getInstance().onAccountLogin(context, savedAccount);
            }

            @Override
            public void onFail(ApiResponse<Object> response) {
                mCorePlatform.setFastLogin(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishActivity();
        // Closing this page always reports a cancelled login with these two fixed strings.
        mCorePlatform.cancelLogin("evdavan", "login page closed");
    }
}
