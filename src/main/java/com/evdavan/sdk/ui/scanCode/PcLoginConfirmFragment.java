/*
 * Shows the confirmation screen for logging in to a PC client with a scanned QR code. It reads the
 * game name, QR value and PC app id from the arguments, shows the current account's nickname and
 * platform icon, and starts a ten-minute countdown. Tapping the login area runs PcLoginTask, which
 * sends the account and QR value to the server. On success it broadcasts locally, uploads an event
 * and closes the activity; on failure it shows a tip dialog whose confirm button backs out.
 * Changing account stores the scan values on CorePlatform before logging out.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.util.DfgaPlatformHelper;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ScanCodeInfo;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.ui.ActivityManager;
import com.evdavan.sdk.ui.AsyncTaskBase;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.AccountIconHelper;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

/**
 * Scan pc qr code login
 */
public class PcLoginConfirmFragment extends BaseFragment {

  /**
   * Icon resource cached by onResume so restoreDataFromLastConfiguration can reapply it to the
   * recreated view; 0 means no icon is known and nothing is applied.
   */
  private int loginTypeRes;

  @ViewMapping(str_ID = "lib_change_account")
  private TextView changeAccountView;
  @ViewMapping(str_ID = "lib_login_game_name")
  private TextView gameNameView;
  @ViewMapping(str_ID = "lib_login_layout")
  private LinearLayout loginLayout;
  @ViewMapping(str_ID = "lib_login_username")
  private TextView usernameView;
  @ViewMapping(str_ID = "lib_login_type")
  private ImageView loginTypeIcon;

  /**
   * These default to empty strings, so they are never null even when the fragment has no
   * arguments.
   */
  private String gameName = "";
  private String qrValue = "";
  private String pcAppId = "";

  private CountDownTimer countDownTimer;

  @Override
  protected void onInitData() {
    setIsSameLayoutBetweenLandAndPort(false);
    setFragmentSize(2);
    if (getArguments() != null) {
      gameName = getArguments().getString("scan_code_gamename", "");
      qrValue = getArguments().getString("scan_code_qrvalue", "");
      pcAppId = getArguments().getString("scan_code_pcappid", "");
    }
  }

  @Override
  protected View onInitView(View view) {
    // Inflated with a null root; injection must run first because updateAccountViews and
    // bindClickListeners use the @ViewMapping fields.
    View v = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_pc_login_confirm"), null);

    ViewInjector.inject(this, v);

    updateAccountViews();

    bindClickListeners();

    // Started on every view creation; onPause cancels it.
    startCountdown();
    return v;
  }

  @Override
  protected void onInitTitle(boolean force) {
    // Always passes true, whatever force was given.
    super.onInitTitle(true);
    mTitleLayout.setTitle(getResString("PCLoginConfirmFragment"));
    mTitleLayout.setTitleMaxWidth(DensityUtil.dp2px(mContext, 240));
  }

  @Override
  protected void restoreDataFromLastConfiguration() {
    super.restoreDataFromLastConfiguration();
    if (loginTypeRes != 0) {
      loginTypeIcon.setImageResource(loginTypeRes);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The account is read again on each resume, so one that was removed while the screen was
    // hidden is caught here.
    Account account = mCorePlatform.getAccount(mContext);
    if (account != null) {
      usernameView.setText(account.getNick());
      int res = AccountIconHelper.getPlatformIconResId(mContext, account);
      loginTypeRes = res;
      loginTypeIcon.setImageResource(res);
    } else {
      // With no account, the cached icon is cleared, every activity is finished, login starts
      // again and CorePlatform gets result code 5.
      loginTypeRes = 0;
      ToastUtil.show(mContext, ResourceHelper.getString(mContext, "lib_current_account_been_deleted"));
      ActivityManager.getInstance().finishAll();
      LoginManager.getInstance().startLogin(mContext);
      CorePlatform.getInstance().handleLoginResult(mContext, 5);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // cancel the counting down
    countDownTimer.cancel();
  }

  private void startCountdown() {
    // Runs 600000 ms (ten minutes) with a tick every 10000 ms; onTick does nothing, so only the
    // expiry matters.
    countDownTimer = new CountDownTimer(600000L, 10000L) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        // The timer can fire after the fragment has detached, so the dialog is shown only while an
        // activity is attached.
        if (getActivity() != null) {
          String tipsText = ResourceHelper.getString(mContext, "lib_refresh_and_rescan");
          showTipsDialog(tipsText);
        }
      }
    };
    countDownTimer.start();
  }

  private void showTipsDialog(String tips) {
    if (getActivity() != null) {
      String positiveText = ResourceHelper.getString(mContext, "zxing_button_ok");
      TipsDialog tipsDialog = TipsDialog.create(mContext, tips, positiveText, false);

      tipsDialog.setOnConfirmListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The same dialog serves both expiry and login failure, and confirming it leaves the
          // screen.
          onBackPressed();
        }
      });

      // The dialog cannot be dismissed by back or an outside touch, so the confirm button is the
      // only way out.
      tipsDialog.setCancelable(false);
      tipsDialog.show(getActivity().getSupportFragmentManager(), "tipsDialog");
    }
  }

  @SuppressWarnings("deprecation")
  private void updateAccountViews() {
    // String.format puts the game name into the resource template, and Html.fromHtml renders any
    // tags it holds.
    gameNameView.setText(Html.fromHtml(String.format(getResString("lib_game_name"), gameName)));
    if (mCorePlatform.getAccount(mContext) != null) {
      usernameView.setText(mCorePlatform.getAccount(mContext).getNick());
    }
  }

  private void bindClickListeners() {
    changeAccountView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The three scan values are copied into a ScanCodeInfo on CorePlatform, then the user is
        // logged out with data kept and every activity is closed.
        ScanCodeInfo scanCodeInfo = new ScanCodeInfo();
        scanCodeInfo.gameName = gameName;
        scanCodeInfo.qrValue = qrValue;
        scanCodeInfo.pcAppId = pcAppId;
        CorePlatform.getInstance().setScanCodeInfo(scanCodeInfo);
        CorePlatform.getInstance().logoutKeepData(mContext);
        ActivityManager.getInstance().finishAll();
      }
    });

    loginLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The click event is uploaded on every tap, before the account is checked.
        DfgaPlatformHelper.getInstance().uploadEvent(mContext, "clickScanLoginConfirmButton", CommonParams.buildParams());
        Account account = mCorePlatform.getAccount(mContext);
        if (account != null) {
          // The account is taken at tap time and fixed for this request.
          new PcLoginTask(account, qrValue).execute();
        } else {
          finishActivity();
        }
      }
    });
  }

  // The task sending PC login request
  private class PcLoginTask extends AsyncTaskBase {
    private Account account;
    private String qrValue;

    @Override
    protected Object doInBackground(Object[] params) {
      return requestPcLogin(params);
    }

    private PcLoginTask(Account account, String qrValue) {
      // The loading message goes to AsyncTaskBase together with the context.
      super(mContext, ResourceHelper.getString(mContext, "lib_loading_wait_msg"));
      this.account = account;
      this.qrValue = qrValue;
    }

    protected ApiResponse<Object> requestPcLogin(Object... params) {
      AuthApi auth = new AuthApi(mContext);
      return auth.pcLogin(account, qrValue);
    }

    @Override
    protected void onSuccess(ApiResponse<?> response) {
      Logger.debug(TAG, "PCLoginTask: onSuccess");
      Intent intent = new Intent();
      intent.setAction(EvdavanPlatform.ACTION_PC_LOIGN_SUCCESS_BROADCAST);
      // LocalBroadcastManager delivers only to receivers in this app's process.
      LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

      HashMap<String, String> params = CommonParams.buildParams();
      // The PC app id comes from the enclosing fragment's arguments, not from the task.
      params.put("appid", pcAppId);
      DfgaPlatformHelper.getInstance().uploadEvent(mContext, "scanLoginConfirmSuccess", params);
      finishActivity();
    }

    @Override
    protected void onFail(ApiResponse<?> response) {
      Logger.debug(TAG, "PCLoginTask: onFail, result: " + response.getCode());
      // Code 102 gets a fixed tip. Other codes show the server message only when it is non-empty,
      // so an empty message gives no dialog. Both paths report the failure.
      switch (response.getCode()) {
        case 102:
          String tips = ResourceHelper.getString(mContext, "lib_qrexpired_try_again");
          showTipsDialog(tips);
          break;
        default:
          if (!TextUtils.isEmpty(response.getMessage())) {
            showTipsDialog(response.getMessage());
          }
          break;
      }
      reportFailure(response.getCode());
    }

    @Override
    protected void onCancel(ApiResponse<?> response) {

    }

    @Override
    protected void onException(ApiResponse<?> response) {
      // An exception only reports the code; the user sees no dialog.
      reportFailure(response.getCode());
    }

    private void reportFailure(int errorCode) {
      // Unlike the other events, this map holds only the error code, not CommonParams.
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("errorcode", String.valueOf(errorCode));
      DfgaPlatformHelper.getInstance().uploadEvent(mContext, "scanLoginConfirmFail", params);
    }
  }
}
