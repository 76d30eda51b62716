/*
 * Finds the passport of the current account. It looks first in WmPassportManager's per-user store,
 * and otherwise sends an AuthApi query through NetworkTaskManager; a non-null answer is stored
 * under the same user id for later calls. The account is read once and shared by the request and
 * the callback, so the answer is stored under the user who was current when the query began.
 */
package com.evdavan.sdk.ui.setting.common;

import android.content.Context;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ActivityWmPassport;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.callback.ResultCallback;
import com.evdavan.sdk.manager.WmPassportManager;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.network.NetworkTask;
import com.evdavan.sdk.network.NetworkTaskManager;

/** The WM passport bound to the logged-in player's account. */
public class WmPassportApi {

  /** The bound passport or null; one WmPassportManager knows needs no request. Failures are not shown. */
  public static void queryWmPassport(final Context context, final ResultCallback<ActivityWmPassport> callback) {
    // Assumes an account is logged in, because getUserId is called on the result at once.
    final Account account = CorePlatform.getInstance().getAccount(context);
    ActivityWmPassport known = WmPassportManager.getInstance().getPassport(account.getUserId());
    if (known != null) {
      callback.onSuccess(known);
      return;
    }
    NetworkTask task = new NetworkTask.Builder().setRequest(new NetworkTaskManager.RequestExecutor() {
      @Override
      public ApiResponse<ActivityWmPassport> onExecuteEvdavanNetworkInterface() {
        return new AuthApi(context).queryWmPassport(account);
      }
    }).setCallback(new NetworkTaskManager.TaskCallback<ActivityWmPassport>() {
      @Override
      public void onSuccess(ApiResponse<ActivityWmPassport> result) {
        ActivityWmPassport passport = result.getData();
        // A null answer is passed on but not stored, so the next call queries again. Failures pass
        // on the server's code and message.
        if (passport != null) {
          WmPassportManager.getInstance().setPassport(account.getUserId(), passport);
        }
        callback.onSuccess(passport);
      }

      @Override
      public void onFail(ApiResponse<ActivityWmPassport> result) {
        callback.onFail(result.getCode(), result.getMessage());
      }

      @Override
      public boolean isShowError(ApiResponse<ActivityWmPassport> result) {
        return false;
      }
    }).build();
    NetworkTaskManager.getInstance().execute(context, task);
  }
}
