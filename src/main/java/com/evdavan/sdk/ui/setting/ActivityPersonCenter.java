/*
 * Hosts one fragment chosen by the Intent: its class from "fragmentClazz", optional arguments from
 * "KEY_BUNDLE", and a login mode flag exposed through LoginModeProvider. Static helpers build
 * these Intents, and two of them open BindPhoneFragment with different settings. Some activity
 * results are forwarded to the current fragment.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.common.AccountParams;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseActivity;

/**
 * 个人中心
 */
public class ActivityPersonCenter extends BaseActivity implements LoginManager.LoginModeProvider {

  /**
   * Defaults to true; of the helpers here, only startBindPhone sets it.
   */
  private boolean isNormalLogin = true;
  /**
   * 设置数据
   */
  @Override
  protected void onInitData(Intent intent) {
    // A Class is Serializable, so it can travel as an extra.
    mFragmentClazz = (Class) intent.getSerializableExtra("fragmentClazz");
    isNormalLogin = intent.getBooleanExtra("is_normal_login", true);
    Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
    // Without a bundle, mFragmentBundle keeps its existing value.
    if (bundle != null) {
      mFragmentBundle = bundle;
    }
  }

  @Override
  protected void onInitViews() {
    switchFragment(mFragmentClazz, mFragmentBundle);
  }

  @Override
  public boolean isNormalLogin() {
    return isNormalLogin;
  }

  /**
   * 创建内部Fragment所需要的Intent
   */
  public static Intent createIntent(Context context, Class<? extends Fragment> clazz) {
    Intent intent = new Intent(context, ActivityPersonCenter.class);
    // NEW_TASK lets a non-activity Context start this activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("fragmentClazz", clazz);
    return intent;
  }

  /**
   * 创建内部Fragment所需要的Intent
   */
  public static Intent createIntentWithBundle(Context context, Class<? extends Fragment> clazz, Bundle argbundle) {
    Intent intent = new Intent(context, ActivityPersonCenter.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("fragmentClazz", clazz);
    intent.putExtra("KEY_BUNDLE", argbundle);
    return intent;
  }

  /**
   * 绑定手机号码
   */
  public static void startBindPhone(Context context, boolean isNormal) {
    Intent intent = ActivityPersonCenter.createIntent(context, BindPhoneFragment.class);
    // Differs from startPhoneVerification in the login mode extra and in the type, source and auth
    // code type values.
    intent.putExtra("is_normal_login", isNormal);
    Bundle bundle = new Bundle();
    bundle.putShort("extra_bind_phone_type", (short) 3);
    bundle.putString("source", AccountParams.SOURCE_BIND_PHONE);
    bundle.putString("dfgaAuthCodeType", "12-1");
    intent.putExtra("KEY_BUNDLE", bundle);
    context.startActivity(intent);
  }

  /**
   * 手机二次验证
   */
  public static void startPhoneVerification(Context context) {
    // No is_normal_login extra is set, so isNormalLogin stays true.
    Intent intent = ActivityPersonCenter.createIntent(context, BindPhoneFragment.class);
    Bundle bundle = new Bundle();
    bundle.putShort("extra_bind_phone_type", (short) 2);
    bundle.putString("source", AccountParams.SOURCE_PHONE_VERIFICATION);
    bundle.putString("dfgaAuthCodeType", "12-3");
    intent.putExtra("KEY_BUNDLE", bundle);
    context.startActivity(intent);


  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Codes 8, 9 and 10 reach the fragment only on RESULT_OK, code 11 reaches it with any result,
    // and all other codes go to the superclass.
    if (requestCode == 9 || requestCode == 8 || requestCode == 10) {
      if (resultCode == RESULT_OK) {
        Fragment fragment = getCurrentFragment();
        fragment.onActivityResult(requestCode, resultCode, data);
      }
    } else if (requestCode == 11) {
      Fragment fragment = getCurrentFragment();
      fragment.onActivityResult(requestCode, resultCode, data);

    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
