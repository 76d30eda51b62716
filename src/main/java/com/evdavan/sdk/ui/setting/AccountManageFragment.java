/*
 * Lists the accounts stored on the device, one inflated row each, and marks the logged-in one.
 * Rows for other accounts offer switching and removal, and the list is rebuilt from storage after
 * each removal. A switch first checks the account's token on the server. Only on success does it
 * make that account current in storage, preferences and CorePlatform, and then announce the
 * change.
 */
package com.evdavan.sdk.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.manager.PreferenceManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.task.VerifyLoginTask;
import com.evdavan.sdk.util.AccountIconHelper;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

/**
 * The accounts saved here: switching to one checks its token first, then reports the change (6);
 * removing forgets one (not the logged-in one).
 */
public class AccountManageFragment extends BaseFragment {

  @ViewMapping(str_ID = "lib_account_manage_list")
  private LinearLayout mListLayout;

  @Override
  protected void onInitTitle(boolean force) {
    // Passes true whatever force is, so the title bar is always set up before it is titled.
    super.onInitTitle(true);
    mTitleLayout.setTitle(getResString("lib_title_account_manage"));
  }

  @Override
  protected View onInitView(View view) {
    View content = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_account_manage"), null);
    ViewInjector.inject(this, content);
    return content;
  }

  @Override
  protected void onInitViewData() {
    super.onInitViewData();
    showAccounts();
  }

  private void showAccounts() {
    // Rows are cleared first because this also runs after a removal, which would otherwise append
    // a second copy of every row.
    mListLayout.removeAllViews();
    Account current = mCorePlatform.getAccount(mContext);
    List<Account> accounts = AccountDao.getInstance(mContext).getAccounts();
    for (final Account account : accounts) {
      View row = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_item_account_manage"), mListLayout, false);
      AccountRow holder = new AccountRow();
      ViewInjector.inject(holder, row);
      // A null name shows as empty; for example, a null name with uid 42 formats the item string
      // with "" and "42".
      String name = account.getDisplayName();
      holder.nameView.setText(String.format(getResString("lib_account_manage_item"), name == null ? "" : name,
          String.valueOf(account.getUserId())));
      int iconId = AccountIconHelper.getPlatformIconResId(mContext, account);
      // A value of zero or less means no icon was found for the account's platform, so the
      // layout's own image stays.
      if (iconId > 0) {
        holder.iconView.setImageResource(iconId);
      }
      // Only the user id decides which row is current. With nobody logged in, every row gets the
      // switch and remove buttons.
      boolean isCurrent = current != null && current.getUserId() == account.getUserId();
      holder.currentView.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
      holder.switchButton.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
      holder.removeButton.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
      holder.switchButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          switchTo(account);
        }
      });
      holder.removeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The current account's row hides this button, so only other accounts can be deleted
          // here.
          AccountDao.getInstance(mContext).deleteAccount(account.getUserId());
          showAccounts();
        }
      });
      mListLayout.addView(row);
    }
  }

  /** An expired token shows the server's message and nothing changes. */
  private void switchTo(final Account account) {
    // showLoading is false and showError is true: there is no loading display, a refused token
    // shows its error, and onFail has nothing left to do.
    VerifyLoginTask task = new VerifyLoginTask(mContext, account.getUserId(), account.getToken(), false, true,
        new VerifyLoginTask.Callback() {
          @Override
          public void onSuccess() {
            // saving it as current ends the old one's login
            account.setCurrentLoginAccount(true);
            account.setLoginTime(System.currentTimeMillis());
            AccountDao.getInstance(mContext).save(account);
            // The preference takes the switched-to account's QrCodeAccountPlatform before
            // CorePlatform learns of the change.
            PreferenceManager.getInstance().setQrCodeAccountPlatform(mContext, account.getQrCodeAccountPlatform());
            mCorePlatform.setAccount(account);
            // the WM passport kept for showWmPassport was the old player's
            mCorePlatform.setToken(null);
            // closes the old player's pages
            mCorePlatform.onAccountChanged(mContext, account);
          }

          @Override
          public void onFail(ApiResponse<Object> response) {
          }
        });
    task.execute();
  }

  /**
   * Holds one row's views, and ViewInjector fills its fields from the ViewMapping ids just as it
   * does for the fragment.
   */
  private static class AccountRow {
    @ViewMapping(str_ID = "lib_account_item_icon")
    ImageView iconView;
    @ViewMapping(str_ID = "lib_account_item_name")
    TextView nameView;
    @ViewMapping(str_ID = "lib_account_item_current")
    TextView currentView;
    @ViewMapping(str_ID = "lib_account_item_switch")
    Button switchButton;
    @ViewMapping(str_ID = "lib_account_item_remove")
    Button removeButton;
  }
}
