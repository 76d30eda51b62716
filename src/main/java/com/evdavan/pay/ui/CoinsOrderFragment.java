/*
 * createView shows the price from the price argument and fetches the balance in the background
 * without a loading dialog. A tap on Pay sends the order id from the evdavan_coins_order argument
 * to the server under a loading dialog. The answer is reported to the host through
 * PayOrderCallback before the page either leaves or shows the message. Both amounts are integers
 * in hundredths, formatted by formatAmount.
 */
package com.evdavan.pay.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.pay.bean.ApiResult;
import com.evdavan.pay.bean.EvdavanCoinsOrder;
import com.evdavan.pay.task.PayRequestService;
import com.evdavan.pay.task.TaskExecutor;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.Locale;

/**
 * Pays a coins order from the player's coins: shows the price and the balance; Pay reports 2 when
 * the server took the coins, else 3 with the server's message. Back returns to the pay types.
 */
public class CoinsOrderFragment extends BasePayFragment {

    @ViewMapping(str_ID = "tvCoinsPrice")
    private TextView priceText;

    @ViewMapping(str_ID = "tvCoinsBalance")
    private TextView balanceText;

    @ViewMapping(str_ID = "btnCoinsPay")
    private Button payButton;

    private PayOrderCallback orderCallback;

    @Override
    protected View createView(View parent) {
        // The host must implement PayOrderCallback. ActivityPay does, and for any other host the
        // cast fails.
        orderCallback = (PayOrderCallback) getActivity();
        View rootView = LayoutInflater.from(context).inflate(getLayoutId("pay_fragment_coins_order"), container, false);
        ViewInjector.inject(this, rootView);
        priceText.setText(String.format(getResString("lib_pay_coins_price"), formatAmount(getArguments().getInt("price"))));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithCoins();
            }
        });
        TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public ApiResult<Long> doInBackground() {
                return new PayRequestService(context).getCoinBalance();
            }
        };
        TaskExecutor.TaskCallback callback = new TaskExecutor.TaskCallback<Long>() {
            @Override
            public void onSuccess(ApiResult<Long> result) {
                // If the request fails, the balance text stays as the layout left it.
                balanceText.setText(String.format(getResString("lib_pay_coins_balance"), formatAmount(result.getData())));
            }
        };
        execute(task, callback, null);
        return rootView;
    }

    private void payWithCoins() {
        final EvdavanCoinsOrder coinsOrder = getArguments().getParcelable("evdavan_coins_order");
        TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public ApiResult<Void> doInBackground() {
                return new PayRequestService(context).payWithCoins(coinsOrder.getOrderId());
            }
        };
        TaskExecutor.TaskCallback callback = new TaskExecutor.TaskCallback<Void>() {
            @Override
            public void onSuccess(ApiResult<Void> result) {
                // 2 is recorded before onPaySuccess finishes the activity, so the report that
                // finish triggers carries it.
                orderCallback.onPayStatusChanged(2);
                onPaySuccess();
            }

            @Override
            public void onFailure(ApiResult<Void> result) {
                Logger.info("CoinsOrderFragment", "payWithCoins: " + result.getCode() + " " + result.getMessage());
                orderCallback.onPayStatusChanged(3);
                // isAdded guards against an answer that arrives after the page has left. An empty
                // message shows no dialog, leaving status 3 as the only trace.
                if (isAdded() && !StringUtil.isEmpty(result.getMessage())) {
                    showMessageDialog(result.getMessage(), null);
                }
            }

            // The message goes to a dialog instead.
            @Override
            public boolean isShowErrorToast() {
                return false;
            }
        };
        // Unlike the balance load, the payment request shows a loading dialog while it runs.
        execute(task, callback, getResString("lib_pay_is_requesting_data"));
    }

    private static String formatAmount(long hundredths) {
        // Divides by 100.0 as a double: for example, 12345 becomes "123.45" and 5 becomes "0.05",
        // with the locale choosing the decimal mark.
        return String.format(Locale.getDefault(), "%.2f", hundredths / 100.0);
    }
}
