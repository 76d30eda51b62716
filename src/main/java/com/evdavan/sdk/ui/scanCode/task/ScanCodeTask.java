/*
 * Sends a scanned QR value and the current account to the server for checking, in the background
 * with a loading message. A successful response is sorted by the ScanCodeInfo state: valid, needs
 * confirmation (which also starts a charge query and payment), or pending each reach
 * onScanSuccess, and any other state gets error 20001. Failures map code 102 to 20002 and
 * everything else to -1, then upload a failure event. The Context is held weakly, and each handler
 * stops early once it is gone.
 */
package com.evdavan.sdk.ui.scanCode.task;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.pay.PayCallbacks;
import com.evdavan.pay.PayHelper;
import com.evdavan.pay.bean.PayUserInfo;
import com.evdavan.pay.util.DfgaPlatformHelper;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ChargeInfo;
import com.evdavan.sdk.bean.ScanCodeInfo;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.network.NetworkTask;
import com.evdavan.sdk.network.NetworkTaskManager;
import com.evdavan.sdk.ui.AsyncTaskBase;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ScanCodeTask extends AsyncTaskBase {

  /**
   * Held weakly so the task does not keep the Context alive; each use checks for null.
   */
  private final WeakReference<Context> contextRef;
  private final String qrValue;
  /**
   * May be null; every call to it is guarded.
   */
  private final Callback callback;

  @Override
  protected Object doInBackground(Object[] params) {
    return requestScan(params);
  }

  public ScanCodeTask(Context context, String qrValue, Callback callback) {
    super(context, ResourceHelper.getString(context, "lib_loading_wait_msg"));
    contextRef = new WeakReference<>(context);

    this.qrValue = qrValue;
    this.callback = callback;
  }

  protected ApiResponse<?> requestScan(Object... params) {
    AuthApi auth = new AuthApi(contextRef.get());
    // The account is read on the background thread at request time.
    return auth.checkScan(CorePlatform.getInstance().getAccount(contextRef.get()), qrValue);
  }

  @Override
  protected void onSuccess(ApiResponse<?> response) {
    super.onSuccess(response);
    Context context = contextRef.get();
    if (context == null) {
      return;
    }
    ScanCodeInfo result = (ScanCodeInfo) response.getData();

    // States are tested in this order and the first true one wins, so a result both valid and
    // needing confirmation is treated as valid.
    if (result.isValid()) {
      HashMap<String, String> params = CommonParams.buildParams(context);
      params.put("type", Integer.toString(0));
      DfgaPlatformHelper.getInstance().uploadEvent(context, "scanSuccessOnMobileClient", params);
      if (callback != null) {
        callback.onScanSuccess(result);
      }
    } else if (result.isNeedConfirm()) {
      // The charge query runs asynchronously, so the callback fires at once without waiting for
      // the payment.
      checkCharge(result.getOrderId());
      if (callback != null) {
        callback.onScanSuccess(result);
      }
    } else if (result.isPending()) {
      if (callback != null) {
        callback.onScanSuccess(result);
      }
    } else {
      if (callback != null) {
        // 20001 marks a code of an unsupported type; the failure event still uses the server's
        // response code.
        callback.onScanError(20001, ResourceHelper.getString(context, "lib_only_support_type_qrcode"));
      }
      reportFailure(response.getCode());
    }
  }

  private void checkCharge(long orderId) {
    final Context context = contextRef.get();
    if (context == null) {
      return;
    }
    // The executor runs queryCharge for the order; on success the payment is started with the user
    // id and token of the account current at that moment.
    NetworkTask networkTask = new NetworkTask.Builder().setRequest(new NetworkTaskManager.RequestExecutor() {
      @Override
      public ApiResponse onExecuteEvdavanNetworkInterface() {
        AuthApi auth = new AuthApi(context);
        return auth.queryCharge(orderId);
      }
    }).setCallback(new NetworkTaskManager.TaskCallback() {
      @Override
      public void onSuccess(ApiResponse result) {
        super.onSuccess(result);
        final ChargeInfo chargeInfo = (ChargeInfo) result.getData();
        final Account account = CorePlatform.getInstance().getAccount(context);
        if (account != null) {
          PayUserInfo userInfo = new PayUserInfo();
          userInfo.setUserId(account.getUserId());
          userInfo.setToken(account.getToken());
          // An expired session logs out and clears the account; pay results are just logged.
          PayHelper.getInstance(context).pay(context, chargeInfo.getOrderInfo(), userInfo, new PayCallbacks.Expired() {
            @Override
            public void onExpired() {
              CorePlatform.getInstance().logoutAndClear(context);
            }
          }, new PayCallbacks.Result() {
            @Override
            public void onResult(int result) {
              Logger.warn(AsyncTaskBase.TAG, "onPayOrderResult: code = " + result);
            }
          });
        } else {
          // Without an account no payment starts and only an error is logged.
          Logger.error(AsyncTaskBase.TAG, "checkChargeQR: current account is null");
        }
      }
    }).setLoadingMessage(ResourceHelper.getString(context, "lib_evdavan_loading")).build();
    NetworkTaskManager.getInstance().execute(context, networkTask);
  }

  @Override
  protected void onFail(ApiResponse<?> response) {
    super.onFail(response);
    Context context = contextRef.get();
    if (context == null) {
      return;
    }
    switch (response.getCode()) {
      case 102:
        if (callback != null) {
          callback.onScanError(20002, ResourceHelper.getString(context, "lib_refresh_and_rescan"));
        }
        break;
      default:
        // An empty server message falls back to the generic invalid-code text.
        if (TextUtils.isEmpty(response.getMessage())) {
          if (callback != null) {
            callback.onScanError(-1, ResourceHelper.getString(context, "lib_scan_invalid_code"));
          }
        } else {
          if (callback != null) {
            callback.onScanError(-1, response.getMessage());
          }
        }
        break;
    }
    // Reported for every failure, even when no callback is set.
    reportFailure(response.getCode());
  }

  @Override
  protected void onCancel(ApiResponse<?> response) {

  }

  @Override
  protected void onException(ApiResponse<?> response) {
    // An unanswered request fails like a refused one, so the caller stops waiting.
    if (callback != null && contextRef.get() != null) {
      // Unlike onFail, the server message is passed on even when it is empty.
      callback.onScanError(-1, response.getMessage());
    }
    reportFailure(response.getCode());
  }

  private void reportFailure(int errorCode) {
    Context context = contextRef.get();
    if (context == null) {
      return;
    }
    HashMap<String, String> params = CommonParams.buildParams();
    params.put("errorcode", String.valueOf(errorCode));
    DfgaPlatformHelper.getInstance().uploadEvent(context, "scanFailOnMobileClient", params);
  }

  /**
   * Each handled result calls at most one of these, and only while the Context is alive; a cancel
   * calls neither.
   */
  public interface Callback {
    public void onScanError(int errorCode, String errorMsg);

    public void onScanSuccess(ScanCodeInfo scanResult);
  }
}
