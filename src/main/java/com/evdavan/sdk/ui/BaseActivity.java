/*
 * Builds each SDK page as a bare FrameLayout whose id comes from a resource lookup, then fills it
 * with the fragment the intent names. onCreate applies the theme before super.onCreate, registers
 * with ActivityManager and reads the intent through onInitData. Only on a fresh start does it
 * create the fragment; after recreation the fragment manager brings it back. Subclasses override
 * onInitData to change where the arguments come from.
 */
package com.evdavan.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evdavan.sdk.EvdavanConfig;
import com.evdavan.sdk.util.ResourceHelper;

/**
 * An SDK page: hosts one fragment, named by the intent's extras "fragmentClazz" and "KEY_BUNDLE"
 * unless a subclass reads them itself, and hands back presses to it.
 */
public class BaseActivity extends FragmentActivity {

    protected Class mFragmentClazz;
    protected Bundle mFragmentBundle;

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is in place when the window is set up.
        applyTheme();
        super.onCreate(savedInstanceState);
        // Must come before setContentView, after which window features can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (EvdavanConfig.getInstance().isFullScreenPref(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        FrameLayout container = new FrameLayout(this);
        containerId = ResourceHelper.getViewId(this, "evdavan_fragment_container");
        container.setId(containerId);
        setContentView(container);
        ActivityManager.getInstance().onCreate(this);
        onInitData(getIntent());
        if (savedInstanceState == null) {
            onInitViews();
        }
    }

    /** The SDK's custom theme when the game asked for it (EvdavanPlatform.customUIThemeEnable). */
    private void applyTheme() {
        if (com.evdavan.sdk.game.GameAppImpl.isCustomUIThemeEnabled()) {
            int theme = ResourceHelper.getId(this, "EvdavanCustomTheme", "style");
            // A zero id is skipped, leaving the activity's own theme.
            if (theme != 0) {
                setTheme(theme);
            }
        }
    }

    protected void onInitData(Intent intent) {
        mFragmentClazz = (Class) intent.getSerializableExtra("fragmentClazz");
        Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
        if (bundle != null) {
            mFragmentBundle = bundle;
        }
    }

    protected void onInitViews() {
        if (mFragmentClazz != null) {
            switchFragment(mFragmentClazz, mFragmentBundle);
        }
    }

    public void switchFragment(Class clazz, Bundle bundle) {
        Fragment fragment = Fragment.instantiate(this, clazz.getName(), bundle);
        // commitAllowingStateLoss lets the switch happen even after state has been saved.
        // executePendingTransactions makes the new fragment current before returning, so
        // getCurrentFragment sees it at once.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // Only BaseFragment pages decide what back does; other fragments get the default
        // behaviour.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
