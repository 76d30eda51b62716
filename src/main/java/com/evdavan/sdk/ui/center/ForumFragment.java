/*
 * A web page whose URL is not known in advance. loadPage asks the server for the forum address of
 * the chosen show type and loads it when the answer arrives, behind a loading message. Only the
 * "forum_show_customer" type changes the default title.
 */
package com.evdavan.sdk.ui.center;

import android.os.Bundle;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.network.NetworkTask;
import com.evdavan.sdk.network.NetworkTaskManager;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;

/** The forum of the extra "forum_show_type" (normal or customer), at the URL the server gives. */
public class ForumFragment extends GameSupportWebviewFragment {

    private String mShowType;

    @Override
    protected void onInitData() {
        super.onInitData();
        Bundle args = getArguments();
        // With no arguments or no extra this stays null: the title falls back to the normal forum,
        // and null is passed to getForumUrl unchanged.
        mShowType = args == null ? null : args.getString("forum_show_type");
        // Set after super.onInitData has read the extras, so these two buttons are always shown,
        // whatever the extras say.
        mShowNextPrevious = true;
        mShowRefresh = true;
    }

    @Override
    protected String getDefaultTitle() {
        return getResString("forum_show_customer".equals(mShowType) ? "lib_title_forum_customer" : "lib_title_forum");
    }

    @Override
    protected void loadPage() {
        final Account account = mCorePlatform.getAccount(mContext);
        NetworkTask task = new NetworkTask.Builder().setRequest(new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse<String> onExecuteEvdavanNetworkInterface() {
                return new AuthApi(mContext).getForumUrl(account, mShowType);
            }
        }).setCallback(new NetworkTaskManager.TaskCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> result) {
                // The answer can arrive after the fragment has left its activity; the load is
                // skipped then.
                if (isAdded()) {
                    loadUrl(result.getData());
                }
            }
        }).setLoadingMessage(getResString("lib_account_loading")).build();
        NetworkTaskManager.getInstance().execute(mContext, task);
    }
}
