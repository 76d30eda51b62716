/*
 * createView checks the login, shows the amount and asks the server for a charge code in the
 * background. On success it stores the order id, reports 0, draws the code and schedules queryTask
 * after 3 seconds; on failure it reports 1 and leaves. queryTask runs on the main looper and
 * starts a background query of orderId, which either reports 2 and leaves or schedules the next
 * run. onDestroyView removes any run still pending.
 */
package com.evdavan.pay.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.pay.bean.ApiResult;
import com.evdavan.pay.task.PayRequestService;
import com.evdavan.pay.task.TaskExecutor;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.ScanCodeInfo;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ViewInjector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Locale;

/**
 * The pay page in charge-code mode: the server makes a charge for the order (status 0), shown as a
 * QR code for a logged-in phone to scan and pay; the page asks the server every few seconds until
 * the order is paid (status 2).
 */
public class ChargeQrFragment extends BasePayFragment {

    @ViewMapping(str_ID = "tvChargeAmount")
    private TextView amountText;

    @ViewMapping(str_ID = "ivChargeQr")
    private ImageView qrImage;

    /**
     * Set only by the charge answer. queryTask is first posted after that, so it never queries
     * before the id is known.
     */
    private long orderId;

    private PayOrderCallback orderCallback;

    /**
     * Bound to the main looper, so queryTask, and the execute it calls, always start on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable queryTask = new Runnable() {
        @Override
        public void run() {
            execute(new TaskExecutor.Task() {
                @Override
                public ApiResult<Void> doInBackground() {
                    return new PayRequestService(context).queryOrder(orderId);
                }
            }, new TaskExecutor.TaskCallback<Void>() {
                @Override
                public void onSuccess(ApiResult<Void> result) {
                    orderCallback.onPayStatusChanged(2);
                    onPaySuccess();
                }

                // Not paid yet: ask again later, while the page is there.
                @Override
                public void onFailure(ApiResult<Void> result) {
                    // A new query is scheduled only from the answer to the previous one, so at
                    // most one query is in flight. A slow server lengthens the gap rather than
                    // stacking requests.
                    if (isAdded()) {
                        handler.postDelayed(queryTask, 3000);
                    }
                }

                @Override
                public boolean isShowErrorToast() {
                    return false;
                }
            }, null);
        }
    };

    @Override
    protected View createView(View parent) {
        orderCallback = (PayOrderCallback) getActivity();
        checkLoginState();
        View rootView = LayoutInflater.from(context).inflate(getLayoutId("pay_fragment_charge_qr"), container, false);
        ViewInjector.inject(this, rootView);
        // order_amount is in hundredths: for example, 1999 / 100.0f formats as ￥19.99, with two
        // decimals in the device locale's number format.
        amountText.setText(String.format(Locale.getDefault(), "￥%.2f", getArguments().getInt("order_amount") / 100.0f));
        execute(new TaskExecutor.Task() {
            @Override
            public ApiResult<ScanCodeInfo> doInBackground() {
                return new PayRequestService(context).createChargeQr();
            }
        }, new TaskExecutor.TaskCallback<ScanCodeInfo>() {
            @Override
            public void onSuccess(ApiResult<ScanCodeInfo> result) {
                orderId = result.getData().getOrderId();
                orderCallback.onPayStatusChanged(0);
                qrImage.setImageBitmap(createQrBitmap(result.getData().qrValue));
                handler.postDelayed(queryTask, 3000);
            }

            @Override
            public void onFailure(ApiResult<ScanCodeInfo> result) {
                orderCallback.onPayStatusChanged(1);
                exitPay();
            }
        }, null);
        return rootView;
    }

    private static Bitmap createQrBitmap(String value) {
        try {
            // Asks for a 400×400 matrix, then reads its actual width back and uses that for the
            // bitmap.
            BitMatrix matrix = new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, 400, 400);
            int size = matrix.getWidth();
            int[] pixels = new int[size * size];
            for (int i = 0; i < pixels.length; i++) {
                // Pixels are in row-major order: index i is column i % size and row i / size, so
                // with size 400, index 401 is module (1, 1). Set modules become opaque black and
                // all others opaque white.
                pixels[i] = matrix.get(i % size, i / size) ? 0xFF000000 : 0xFFFFFFFF;
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Logger.error("ChargeQrFragment", "createQrBitmap", e);
            // A null result leaves the ImageView with no picture, and the polling still starts.
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        // Without this, the main-looper Handler would keep running queryTask after the page's
        // views are gone.
        handler.removeCallbacks(queryTask);
        super.onDestroyView();
    }
}
