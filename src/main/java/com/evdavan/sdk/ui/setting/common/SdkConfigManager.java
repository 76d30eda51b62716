/*
 * Loads the SDK config through one shared instance. When caching is allowed, loadConfig answers
 * from the config EvdavanConfig already holds; otherwise it runs an AuthApi request on
 * NetworkTaskManager. A successful response is applied to EvdavanConfig before the caller hears of
 * it, so the next cached call finds it.
 */
package com.evdavan.sdk.ui.setting.common;

import android.content.Context;

import com.evdavan.sdk.EvdavanConfig;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.SdkConfig;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.network.NetworkTask;
import com.evdavan.sdk.network.NetworkTaskManager;

/** Fetches the server's sdk config and applies it through EvdavanConfig. */
public class SdkConfigManager {

  public interface ConfigCallback<T> {
    void onSuccess(T data);

    void onFail();
  }

  /**
   * Built eagerly, so getInstance never returns null and needs no lock.
   */
  private static final SdkConfigManager INSTANCE = new SdkConfigManager();

  private SdkConfigManager() {
  }

  public static SdkConfigManager getInstance() {
    return INSTANCE;
  }

  /** With useCache, a config already applied in this process answers at once. */
  public void loadConfig(final Context context, final ConfigCallback<SdkConfig> callback, boolean useCache) {
    SdkConfig cached = EvdavanConfig.getInstance().getSdkConfig();
    if (useCache && cached != null) {
      callback.onSuccess(cached);
      return;
    }
    NetworkTask task = new NetworkTask.Builder().setRequest(new NetworkTaskManager.RequestExecutor() {
      @Override
      public ApiResponse<SdkConfig> onExecuteEvdavanNetworkInterface() {
        return new AuthApi(context).getSdkConfig();
      }
    }).setCallback(new NetworkTaskManager.TaskCallback<SdkConfig>() {
      @Override
      public void onSuccess(ApiResponse<SdkConfig> result) {
        // Applying first means a callback that reads EvdavanConfig already finds the new values.
        // Failures reach the caller without detail, and isShowError answers false for every
        // result.
        EvdavanConfig.getInstance().applySdkConfig(context, result.getData());
        callback.onSuccess(result.getData());
      }

      @Override
      public void onFail(ApiResponse<SdkConfig> result) {
        callback.onFail();
      }

      @Override
      public boolean isShowError(ApiResponse<SdkConfig> result) {
        return false;
      }
    }).build();
    NetworkTaskManager.getInstance().execute(context, task);
  }
}
