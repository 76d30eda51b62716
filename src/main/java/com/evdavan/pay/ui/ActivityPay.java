/*
 * Starts from the shared PayHelper session: its order fills the first page's arguments and its
 * mode picks that page. Every page reports status through onPayStatusChanged, startFragment stacks
 * later pages, and back goes to the page on top first. Both finish and onDestroy lead to
 * reportResult, which hands the session and the last status back to PayHelper once.
 */
package com.evdavan.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evdavan.pay.PayHelper;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceHelper;

/**
 * The pay activity of one PayHelper payment: hosts the pay page (or the charge-code page in QR
 * mode) and the coins page over it, keeps the last status the pages report, and reports it once
 * when it closes: -1 when no order was made.
 */
public class ActivityPay extends BaseActivity implements PayOrderCallback {

    private static final String TAG = "ActivityPay";

    private PayHelper.PaySession paySession;

    /**
     * Each report overwrites it, so a 3 followed by a 2 reaches PayHelper as 2.
     */
    private int lastStatus = -1;

    private boolean reported;

    @Override
    protected void onInitData(Intent intent) {
        paySession = PayHelper.getInstance(this).getSession(this);
        EvdavanOrder order = paySession.order;
        Bundle args = new Bundle();
        // The price goes in unchanged, and ChargeQrFragment divides it by 100 for display.
        args.putInt("order_amount", order.getPrice());
        args.putString("app_order", order.getOrderNo());
        args.putString("product_id", order.getGoodId());
        mFragmentClazz = paySession.qrCodeMode ? ChargeQrFragment.class : OrderFragment.class;
        mFragmentBundle = args;
    }

    public PayHelper.PaySession getPaySession() {
        return paySession;
    }

    @Override
    public void onPayStatusChanged(int status) {
        Logger.info(TAG, "onPayStatusChanged: " + status);
        lastStatus = status;
    }

    /** Opens page over the current one; back returns to it as it was. */
    public void startFragment(Class<? extends BasePayFragment> page, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, page.getName(), args);
        Fragment current = getCurrentFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(ResourceHelper.getViewId(this, "evdavan_fragment_container"), fragment);
        if (current != null) {
            transaction.hide(current);
        }
        // Allowing state loss lets a page open even after the activity has saved its state, where
        // a plain commit would throw IllegalStateException.
        transaction.addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BasePayFragment) {
            ((BasePayFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        reportResult();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A finishing activity reports here as well. Whichever of finish and onDestroy runs first
        // does the report, and the other finds reported already set.
        if (isFinishing()) {
            reportResult();
        }
        super.onDestroy();
    }

    private void reportResult() {
        if (!reported) {
            // The flag is set before PayHelper is called, so a finish triggered from inside
            // onPayFinished cannot report a second time.
            reported = true;
            PayHelper.getInstance(this).onPayFinished(paySession, lastStatus);
        }
    }
}
