/*
 * Activity for the login pages. Its static starters build an intent naming the fragment class to
 * host, then add a title and subtitle bundle, a full-screen choice or CLEAR_TOP. onCreate changes
 * the window only when the full-screen extra was given.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.BaseActivity;

/** Hosts the login pages: the account login page and the terms page. */
public class ActivityLogin extends BaseActivity {

    /**
     * Package-private keys, read back by AccountLoginFragment from its arguments.
     */
    static final String EXTRA_TITLE = "terms_title";
    static final String EXTRA_SUBTITLE = "terms_subtitle";
    private static final String EXTRA_FULL_SCREEN = "full_screen";

    /** The terms page with its title and subtitle. */
    public static void startLoginPage(Context context, Class clazz, String title, String subtitle) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_SUBTITLE, subtitle);
        Intent intent = createIntent(context, clazz);
        intent.putExtra("KEY_BUNDLE", bundle);
        context.startActivity(intent);
    }

    /** The page in full screen or not, whatever the saved setting says. */
    public static void startLoginPage(Context context, Class clazz, boolean fullScreen) {
        Intent intent = createIntent(context, clazz);
        intent.putExtra(EXTRA_FULL_SCREEN, fullScreen);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP closes any activities above an existing instance in the task, so it comes to the
     * front instead of stacking another copy.
     */
    public static void startLoginPageClearTop(Context context, Class clazz) {
        Intent intent = createIntent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void showProtocol(Context context, String url) {
        EvdavanPlatform.getInstance().openPolicyOnWebView(context, url);
    }

    private static Intent createIntent(Context context, Class clazz) {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra("fragmentClazz", clazz);
        // A context that is not an activity has no task to start into, so NEW_TASK is required for
        // it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the window flags are left as they are; the saved setting then
        // applies.
        if (getIntent().hasExtra(EXTRA_FULL_SCREEN)) {
            int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // true sets FLAG_FULLSCREEN and false clears it, since 0 is applied under that same
            // mask; the default true is never used, because hasExtra was checked first.
            getWindow().setFlags(getIntent().getBooleanExtra(EXTRA_FULL_SCREEN, true) ? flag : 0, flag);
        }
    }
}
