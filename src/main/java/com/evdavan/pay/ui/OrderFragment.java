/*
 * Shows a payment screen for one order: it reads the amount, app order and product id from the
 * arguments, loads the server's list of payment types into a list, and on confirm creates a server
 * order for the chosen type. Coin orders are handed to CoinsOrderFragment. Third-party orders
 * carry RSA-signed data that is decrypted with the embedded public key, checked against the
 * signed-in user id, stripped of that id, and then passed to the Alipay or WeChat helper or loaded
 * as a page in a WebView. Once an order exists it is kept in pendingOrder and orderId, and later
 * confirms must reuse it with the same payment type. The hosting activity gets progress through
 * onPayStatusChanged, and analytics events are uploaded along the way.
 */
package com.evdavan.pay.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.pay.PayHelper;
import com.evdavan.pay.bean.PayUserInfo;
import com.evdavan.pay.bean.ApiResult;
import com.evdavan.pay.bean.GenerateOrderInfo;
import com.evdavan.pay.bean.EvdavanCoinsOrder;
import com.evdavan.pay.bean.PayTypeData;
import com.evdavan.pay.bean.PendingOrder;
import com.evdavan.pay.task.PayRequestService;
import com.evdavan.pay.task.TaskExecutor;
import com.evdavan.pay.task.TaskRequest;
import com.evdavan.pay.util.DfgaPlatformHelper;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.util.ActivityUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.RsaUtil;
import com.evdavan.sdk.util.ResourceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderFragment extends BasePayFragment {


    @ViewMapping(str_ID = "ivGoBack")
    private ImageView goBackButton;

    @ViewMapping(str_ID = "tvAmount")
    private TextView amountText;

    @ViewMapping(str_ID = "lvPayType")
    private ListView payTypeList;

    @ViewMapping(str_ID = "btnConfirm")
    private Button confirmButton;

    @ViewMapping(str_ID = "webView")
    private WebView webView;

    /**
     * Created in setupViews and backs payTypeList. The confirm handler reads the selected row from
     * it, and loadPayTypes fills it and restores the last used type.
     */
    private PayTypeAdapter payTypeAdapter;

    /**
     * Built in initArguments, so it exists before createView runs setupViews. Used only for the
     * non-URL branch of payWithWeChat and for its isSupported check.
     */
    private com.evdavan.pay.payment.WeChatPayHelper weChatPay;

    /**
     * RSA公钥
     */
    private final String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXTAkqUPzu0iaMsL24ILRw3DMAPTT7sE68"
            + "SVxRPcnpR4evM362BQU2oVUrSosME+rjNM0FGoM8Kcd5yOYPiWKp4qgkc5peE3kHLD/fC6Gm"
            + "vQTYp/6ALdUzplbtMn2xxndBWAOfV0w9CvBFaNtYUUTE66A630FEEnvTSw19Qw8VywIDAQAB";

    /**
     * Localized title put in front of the cancel warning text in showCancelDialog.
     */
    private String payTitle;

    private String appOrder;

    private String productId;

    private int amount;

    private Dialog loadingDialog;

    /**
     * Null until a create-order request succeeds. From then on the confirm button reuses this
     * order instead of creating a new one, and it only accepts the same payment type.
     */
    private PendingOrder pendingOrder;

    private PayOrderCallback orderCallback;

    /**
     * Server id of the order created last, or -1 before any order exists. queryOrderStatus sends
     * this value to the server.
     */
    private long orderId = -1L;

    private final com.evdavan.pay.payment.AliPayHelper aliPay = new com.evdavan.pay.payment.AliPayHelper();

    @Override
    protected void initArguments() {
        // Missing arguments leave amount at 0 and appOrder and productId at null. Those values are
        // then sent as they are in the create-order requests.
        super.initArguments();

        if (getArguments() != null) {
            amount = getArguments().getInt("order_amount");
            appOrder = getArguments().getString("app_order");
            productId = getArguments().getString("product_id");
        }
        payTitle = getResString("lib_pay_pay");
        weChatPay = new com.evdavan.pay.payment.WeChatPayHelper(context);
    }

    @Override
    protected View createView(View view) {

        // The hosting activity must implement PayOrderCallback, or this cast throws
        // ClassCastException. Every status change on this screen goes through this reference.
        orderCallback = (PayOrderCallback) getActivity();

        checkLoginState();

        View rootView = LayoutInflater.from(context).inflate(getLayoutId("pay_fragment_order"), container, false);

        // WebView construction can throw on devices with a broken or missing WebView provider. The
        // failure is logged instead of aborting the view, and later uses of webView check it for
        // null.
        try {
            webView = new WebView(context);
        }catch (Exception e) {
            Logger.error("OrderFragment", "onInitView: newWebView:", e);
        }

        // Injection fills the ViewMapping fields from rootView, so setupViews must run after this
        // call and not before.
        ViewInjector.inject(this, rootView);
        setupViews();

        return rootView;
    }

    private void setupViews() {
        // Reports that the payment view opened, with the order amount in cents, before any
        // listeners are attached.
        HashMap<String, String> eventParams = com.evdavan.sdk.common.CommonParams.buildParams(context);
        eventParams.put("money", String.valueOf(amount));
        DfgaPlatformHelper.getInstance().uploadDefaultEvent(context, "openPayView", eventParams);

        goBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        payTypeAdapter = new PayTypeAdapter(context);
        payTypeList.setAdapter(payTypeAdapter);
        payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row only marks it in the adapter. Nothing is requested until the
                // confirm button is pressed.
                payTypeAdapter.setSelectedPosition(position);
            }
        });

        Logger.info("OrderFragment", "initViewDataAndAction: amount = " + amount);
        // amount is in cents. For example, 1999 becomes 19.99f and is shown as "￥19.99" with two
        // decimals in the device locale.
        float price = amount / 100.0f;
        String priceText = "￥" + String.format(Locale.getDefault(), "%.2f", price);
        amountText.setText(priceText);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no row selected, or an empty list, the item is null and the click does
                // nothing.
                PayTypeData item = (PayTypeData) payTypeAdapter.getItem(payTypeAdapter.getSelectedPosition());
                if (item != null) {
                    if (pendingOrder == null) {//没有未使用的订单，创建新订单
                        // The chosen type is stored only when a new order is created. loadPayTypes
                        // preselects it the next time this screen opens.
                        com.evdavan.pay.payment.PayTypeStore.getInstance().saveLastPayType(context, item.getPayType());
                        // Type 1 is the coin payment, which has its own order request and screen.
                        // Every other type goes through the third-party order request.
                        if (item.getPayType() == 1) {
                            createCoinsOrder(item);
                        } else {
                            createThirdPartyOrder(item);
                        }
                    } else { //有未使用的订单只能使用此订单
                        if (item.getPayType() == pendingOrder.payType) { //用户选择的支付方式就是上次选择的，继续支付
                            // The stored order object's class depends on payType: types 6, 1023
                            // and 9 hold a GenerateOrderInfo and type 1 holds an
                            // EvdavanCoinsOrder, so each cast matches the type set in the create
                            // callbacks.
                            switch (pendingOrder.payType) {
                                case 6: //用户选择了支付宝
                                case 1023:
                                    payWithAlipay((GenerateOrderInfo)pendingOrder.order);
                                    break;
                                case 9: //用户选择了微信支付
                                    payWithWeChat((GenerateOrderInfo)pendingOrder.order);
                                    break;
                                case 1: //用户选择了老虎币支付
                                    startCoinsPay((EvdavanCoinsOrder)pendingOrder.order);
                                    break;
                                default:
                                    Log.e("OrderFragment", "continue pay failed : invalid pay type");
                                    break;
                            }
                        } else {//用户选择的支付方式不是上次选择的支付方式，提示用户继续使用之前的方式支付
                            // The tip names the payment method of the pending order. It is shown
                            // only if the formatted text is non-empty.
                            String paymentMethodSelectedTips = String.format(getResString("lib_pay_payment_method_selected_tips"),
                                    pendingOrder.payName);
                            if (!TextUtils.isEmpty(paymentMethodSelectedTips)) {
                                showMessageDialog(paymentMethodSelectedTips, null);
                            }
                        }
                    }
                }
            }
        });

        // The type list is requested after the confirm listener is set. Until it arrives the
        // adapter is empty, so confirm has no item to act on.
        loadPayTypes();

        if (webView != null) {
            // The client shows a loading dialog while real pages load and catches the weixin
            // scheme. Loading about:blank first gives the WebView a page without showing that
            // dialog.
            webView.setWebViewClient(new PayWebClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("about:blank");
        }
    }

    private void showLoading() {
        // The dialog is created once and reused. Its click listener lets the user close it by
        // hand.
        if (loadingDialog  == null) {
            loadingDialog = com.evdavan.pay.util.DialogUtil.createLoadingDialog(context, getResString("lib_pay_loading"), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideLoading();
                }
            });
        }
        // Showing a dialog on a finished activity would fail, so it is shown only while the
        // activity is alive. Any remaining exception from show is logged.
        if (ActivityUtil.isAlive(activity)) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                Logger.error("OrderFragment", "showLoading: ", e);
            }
        }
    }

    private void hideLoading() {
        if (ActivityUtil.isAlive(activity)) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     *  查询订单支付结果
     */
    private void queryOrderStatus() {

        // The background task sends orderId, which is the id stored by the last successful
        // create-order callback.
        TaskExecutor.Task taskQueryOrder = new TaskExecutor.Task() {
            @Override
            public ApiResult<Void> doInBackground() {
                PayRequestService orderRequest = new PayRequestService(context);
                return orderRequest.queryOrder(orderId);
            }
        };
        TaskExecutor.TaskCallback callback = new TaskExecutor.TaskCallback<Void>() {
            @Override
            public void onSuccess(ApiResult<Void> result) {
                super.onSuccess(result);
                // A successful query counts as a paid order: status 2 is reported before
                // onPaySuccess, the same as the third-party success path.
                orderCallback.onPayStatusChanged(2);
                onPaySuccess();
            }

            @Override
            public void onFailure(ApiResult<Void> result) {
                super.onFailure(result);

                // The failure dialog needs an attached activity and a non-empty server message.
                // Otherwise the failure passes with no feedback, because error toasts are turned
                // off below and the request is silent.
                if (getActivity() != null) {
                    String msg = result.getMessage();
                    if (!com.evdavan.sdk.util.StringUtil.isEmpty(msg)) {
                        showMessageDialog(msg, null);
                    }
                }
            }

            @Override
            public boolean isShowErrorToast() {
                return false;
            }
        };

        TaskRequest request = new TaskRequest.Builder().setTask(taskQueryOrder).setCallback(callback).setSilent(true).build();
        TaskExecutor.getInstance().execute(context, request);
    }

    /**
     * 支付类型请求
     */
    private void loadPayTypes() {
        TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public ApiResult<List<PayTypeData>> doInBackground() {
                PayRequestService payTypeRequest = new PayRequestService(context);
                // The list is loaded with a loading message. On failure or cancel the whole
                // payment flow is closed, because without types nothing can be paid.
                return payTypeRequest.getPayTypes("2");
            }
        };

        TaskExecutor.TaskCallback callback = new TaskExecutor.TaskCallback<List<PayTypeData>>() {
            @Override
            public void onSuccess(ApiResult<List<PayTypeData>> result) {
                super.onSuccess(result);
                List<PayTypeData> data = result.getData();
                if (data != null) {
                    for (PayTypeData typeData : data) {
                        // Type 8 is dropped when PayHelper has no extra pay config. The break is
                        // needed because removing during a for-each would throw
                        // ConcurrentModificationException on the next step, so at most one such
                        // entry is removed.
                        if (typeData.getPayType() == 8
                                && TextUtils.isEmpty(PayHelper.getInstance(context).getExtraPayConfig())) {
                            data.remove(typeData);
                            break;
                        }
                    }
                    // result.getData() is the same list that was just changed, so the adapter
                    // never sees the removed entry.
                    payTypeAdapter.setData(result.getData());
                    //默认选中上次使用的支付方式
                    int lastPrePayType = com.evdavan.pay.payment.PayTypeStore.getInstance().getLastPayType(context);
                    // -1 means no type was stored. In that case the adapter keeps its own default
                    // selection.
                    if (lastPrePayType != -1) {
                        payTypeAdapter.setSelectedPayType(lastPrePayType);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult<List<PayTypeData>> result) {
                super.onFailure(result);
                reportError(result);
                exitPay();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                exitPay();
            }
        };

        TaskRequest.Builder builder = new TaskRequest.Builder()
                .setTask(task)
                .setCallback(callback)
                .setLoadingMessage(getResString("lib_pay_is_requesting_data"));
        TaskExecutor.getInstance().execute(context, builder.build());
    }

    private void createCoinsOrder(final PayTypeData payTypeData) {
        TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public ApiResult<EvdavanCoinsOrder> doInBackground() {
                PayRequestService requestCoinsOrderService = new PayRequestService(context);
                // Requests a coin order for productId only. The amount is not sent here and is
                // passed to the coin screen instead.
                return requestCoinsOrderService.createCoinsOrder("2", 1, productId);
            }
        };
        final TaskExecutor.TaskCallback callback = new TaskExecutor.TaskCallback<EvdavanCoinsOrder>() {
            @Override
            public void onSuccess(ApiResult<EvdavanCoinsOrder> result) {
                super.onSuccess(result);
                DfgaPlatformHelper.getInstance().uploadDefaultEvent(context, "confirmSDKEvdavanOrder",
                        com.evdavan.sdk.common.CommonParams.buildParams(context));
                // Status 0 is reported once the server has created the order, before any payment
                // runs. Failure and cancel below report 1 instead.
                orderCallback.onPayStatusChanged(0);
                EvdavanCoinsOrder evdavanCoinsOrder = result.getData();
                // The order is recorded before the coin screen opens, so a later confirm reuses it
                // through the pendingOrder branch.
                pendingOrder = new PendingOrder();
                pendingOrder.payName = payTypeData.getName();
                pendingOrder.payType = 1;
                pendingOrder.order = evdavanCoinsOrder;
                orderId = evdavanCoinsOrder.getOrderId();

                startCoinsPay(evdavanCoinsOrder);
            }

            @Override
            public void onFailure(ApiResult<EvdavanCoinsOrder> result) {
                super.onFailure(result);
                // A failed request is reported to analytics with its message. A cancel only
                // reports status 1, with no error event.
                reportError(result);
                orderCallback.onPayStatusChanged(1);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                orderCallback.onPayStatusChanged(1);
            }
        };

        TaskRequest.Builder builder = new TaskRequest.Builder()
                .setTask(task)
                .setCallback(callback)
                .setLoadingMessage(getResString("lib_pay_is_requesting_data"));
        TaskExecutor.getInstance().execute(context, builder.build());
    }

    private void startCoinsPay(EvdavanCoinsOrder evdavanCoinsOrder) {
        Bundle args = new Bundle();
        // The coin screen gets the server order and the original amount in cents under these two
        // keys.
        args.putParcelable("evdavan_coins_order", evdavanCoinsOrder);
        args.putInt("price", amount);

        startFragment(CoinsOrderFragment.class, args);
    }

    private void createThirdPartyOrder(final PayTypeData payTypeData) {
        TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public ApiResult<GenerateOrderInfo> doInBackground() {
                PayRequestService requestOrderService = new PayRequestService(context);
                // Sends the app order, product, amount in cents and chosen pay type. The reply's
                // signedData is what payWithAlipay and payWithWeChat decrypt.
                return requestOrderService.createOrder(
                        "2", appOrder, productId, amount, payTypeData.getPayType());
            }
        };
        TaskExecutor.TaskCallback callback = new TaskExecutor.TaskCallback<GenerateOrderInfo>() {
            @Override
            public void onSuccess(ApiResult<GenerateOrderInfo> result) {
                super.onSuccess(result);
                DfgaPlatformHelper.getInstance().uploadDefaultEvent(context, "confirmSDKEvdavanOrder",
                        com.evdavan.sdk.common.CommonParams.buildParams(context));
                orderCallback.onPayStatusChanged(0);
                GenerateOrderInfo data = result.getData();
                pendingOrder = new PendingOrder();
                pendingOrder.payName = payTypeData.getName();
                pendingOrder.order = data;
                orderId = data.getOrderId();

                // Types 6 and 1023 both go to the Alipay helper and type 9 to WeChat. The stored
                // payType matches the chosen one, so the confirm branch can reuse the order by the
                // same type.
                switch (payTypeData.getPayType()) {
                    case 9:
                        pendingOrder.payType = 9;
                        payWithWeChat(data);
                        break;
                    case 6:
                        pendingOrder.payType = 6;
                        payWithAlipay(data);
                        break;
                    case 1023:
                        pendingOrder.payType = 1023;
                        payWithAlipay(data);
                        break;
                    default:
                        // No pay path here (type 8): the order keeps its type, so a later confirm
                        // of the same type is not taken for another method.
                        pendingOrder.payType = payTypeData.getPayType();
                        break;
                }
            }

            @Override
            public void onFailure(ApiResult<GenerateOrderInfo> result) {
                super.onFailure(result);
                reportError(result);
                orderCallback.onPayStatusChanged(1);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                orderCallback.onPayStatusChanged(1);
            }
        };

        TaskRequest.Builder builder = new TaskRequest.Builder()
                .setTask(task)
                .setCallback(callback)
                .setLoadingMessage(getResString("lib_pay_is_requesting_data"));
        TaskExecutor.getInstance().execute(context, builder.build());
    }

    private void payWithWeChat(GenerateOrderInfo data) {

        // decryptSign returns an empty string on any failure, and the empty check below then ends
        // the method with no message to the user.
        String dataRSAPrivate = decryptSign(data.signedData);
        Logger.debug("OrderFragment", "weChatPay: " + dataRSAPrivate);
        if (!com.evdavan.sdk.util.StringUtil.isEmpty(dataRSAPrivate)) {
            // The decrypted text must end with an LH_UID parameter that matches the signed-in
            // user, or nothing happens.
            if (isValidOrder(dataRSAPrivate)) {
                String tempData = extractOrderPart(dataRSAPrivate);
                Logger.info("OrderFragment", "weChatPay: " + tempData);
                if (weChatPay.isSupported()) {
                    // A URL is loaded in the WebView with a Referer header, and PayWebClient then
                    // catches the weixin scheme it leads to. Any other text is passed as order
                    // data to the WeChat helper.
                    if (tempData.startsWith("https://") || tempData.startsWith("http://")) {
                        Map<String, String> header = new HashMap<String, String>();
                        header.put("Referer", "https://user.payment.example");
                        if (webView != null) {
                            webView.loadUrl(tempData, header);
                        }
                    } else {
                        // The callback is set again before each pay, so results go to this
                        // fragment's payCallback.
                        weChatPay.setPayCallback(activity, payCallback);
                        weChatPay.pay(tempData);
                    }
                } else {
                    ToastUtil.show(context, com.evdavan.sdk.util.ResourceHelper.getString(context, "lib_pay_please_install_new_version_weixin"));
                }
            }
        }
    }

    /**
     * Shared by the Alipay and WeChat helpers. Only types 9 and 6 get analytics events, so results
     * for type 1023 change status without an event.
     */
    private final com.evdavan.pay.payment.PayCallback payCallback = new com.evdavan.pay.payment.PayCallback() {

        @Override
        public void onSuccess(int payType) {
            Logger.info("OrderFragment", "onSuccess: payType = " + payType);
            switch (payType) {
                case 9:
                    trackEvent("wechat", "thirdPaySuccess");
                    break;
                case 6:
                    trackEvent("alipay", "thirdPaySuccess");
                    break;
            }
            // Success reports status 2 and then runs onPaySuccess, the same order used by
            // queryOrderStatus.
            orderCallback.onPayStatusChanged(2);
            onPaySuccess();
        }

        @Override
        public void onCancel(int payType) {
            Logger.info("OrderFragment", "onCancel: payType = " + payType);
            switch (payType) {
                case 9:
                    trackEvent("wechat", "thirdPayCancel");
                    break;
                case 6:
                    trackEvent("alipay", "thirdPayCancel");
                    break;
            }
        }

        @Override
        public void onFail(int payType, int code, String msg) {
            Logger.info("OrderFragment", "onFail: payType = " + payType + ", code = " + code + ", msg = " + msg);
            // The error code and message go into the event next to the common parameters, money
            // and type.
            HashMap<String, String> failInfo = new HashMap<>();
            failInfo.put("code", String.valueOf(code));
            failInfo.put("msg", msg);
            switch (payType) {
                case 9:
                    trackPayEvent("wechat", "thirdPayFailed", failInfo);
                    break;
                case 6:
                    trackPayEvent("alipay", "thirdPayFailed", failInfo);
                    break;
            }
            // Status 3 marks a failed third-party payment, apart from 1, which create-order
            // failures report.
            orderCallback.onPayStatusChanged(3);
        }
    };

    private void payWithAlipay(GenerateOrderInfo data) {
        String dataRSAPrivate = decryptSign(data.signedData);
        Logger.debug("OrderFragment", "aliPay: " + dataRSAPrivate);

        if (!com.evdavan.sdk.util.StringUtil.isEmpty(dataRSAPrivate)) {
            if (isValidOrder(dataRSAPrivate)) {
                String tempData = extractOrderPart(dataRSAPrivate);
                Logger.info("OrderFragment", "aliPay: " + tempData);
                // After the same decrypt, empty-check and user-id steps as payWithWeChat, the
                // order string without LH_UID goes to the Alipay helper.
                aliPay.pay(tempData, activity, payCallback);
            }
        }
    }

    private boolean isValidOrder(String dataRSAPrivate) {
        // The user id must be the last parameter. For example, "a=1&b=2&LH_UID=42" with user id
        // 42: the last "&" gives "LH_UID=42", the text after "=" is "42", and it matches.
        if (dataRSAPrivate.contains("LH_UID")) {
            // getActivity() must be non-null here. No current user means the order is rejected.
            PayUserInfo user = PayHelper.getInstance(getActivity().getApplicationContext()).getCurrentUser();
            if (user != null) {
                int lastSymbolIndex = dataRSAPrivate.lastIndexOf("&");
                // If the text ends with "&", the check fails and false is returned. If there is no
                // "&", lastIndexOf gives -1 and the whole string is treated as the last parameter.
                if (lastSymbolIndex < dataRSAPrivate.length() - 1) {
                    String lastParam = dataRSAPrivate.substring(lastSymbolIndex + 1);
                    if (lastParam.startsWith("LH_UID")) {
                        String lhUidSegment = lastParam.substring(lastParam.indexOf("=") + 1);
                        if (lhUidSegment.equalsIgnoreCase(user.getUserId() + "")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private String extractOrderPart(String orderInfoWithUid) {
        // extract order & remove 'LH_UID'
        int notifyUrlTagIndex = orderInfoWithUid.lastIndexOf("&");
        String orderInfo = "";
        // With no "&" (index -1) or a leading "&" (index 0), the result stays empty.
        if (notifyUrlTagIndex > 0 && notifyUrlTagIndex < orderInfoWithUid.length()) {
            orderInfo = orderInfoWithUid.substring(0, notifyUrlTagIndex);
        }
        return orderInfo;
    }


    private String decryptSign(String sign) {

        // Any decrypt exception is printed and turned into an empty string, which callers treat as
        // no usable order.
        String tempData = "";
        try {
            tempData = RsaUtil.decryptByPublicKey(sign, rsaPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempData;
    }


    /**
     * 上报错误日志
     */
    private void reportError(ApiResult<?> result) {
        // Uploads one error event with the amount in cents and the server message. It is used for
        // failed type-list and create-order requests.
        final HashMap<String, String> eventParams = com.evdavan.sdk.common.CommonParams.buildParams(context);
        eventParams.put("money", String.valueOf(amount));
        eventParams.put("error", result.getMessage());
        DfgaPlatformHelper.getInstance().uploadDefaultEvent(context, "initSDKEvdavanOrderError",
                eventParams);
    }

    private void trackEvent(String payType, String eventName) {
        // Same event as trackPayEvent, just with no extra values.
        trackPayEvent(payType, eventName, null);
    }

    private void trackPayEvent(String payType, String eventName, HashMap<String, String> extraValues) {
        HashMap<String, String> eventValues = com.evdavan.sdk.common.CommonParams.buildParams(context);
        eventValues.put("money", String.valueOf(amount));
        eventValues.put("type", payType);
        // Extras are added last, so a key such as "money" or "type" in them would replace the
        // value set above.
        if (extraValues != null) {
            eventValues.putAll(extraValues);
        }

        DfgaPlatformHelper.getInstance().uploadDefaultEvent(context, eventName, eventValues);
    }


    @Override
    public void onBackPressed() {
        // The system back key asks the same cancel question as the on-screen back button, rather
        // than leaving at once.
        showCancelDialog();
    }

    private void showCancelDialog() {
        // The positive button uploads a cancel-view event and closes the flow with exitPay. The
        // continue button has no listener of its own.
        showConfirmDialog(payTitle + getResString("lib_pay_cancel_payment_warn"),
                getResString("lib_pay_cancel_payment"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DfgaPlatformHelper.getInstance().uploadDefaultEvent(context, "clickCancelPayView", com.evdavan.sdk.common.CommonParams
                                .buildParams(context));
                        exitPay();
                    }
                },
                getResString("lib_pay_continue_payment"),
                null);
    }

    private class PayWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loading dialog that onPageStarted showed, including for about:blank, where
            // hideLoading does nothing if no dialog is showing.
            hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.info("OrderFragment", "onPageStarted: " + url);
            // The initial about:blank load from setupViews gets no loading dialog.
            if (!url.contains("about:blank")) {
                showLoading();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info("OrderFragment", "shouldOverrideUrlLoading: url = " + url);
            // Only the weixin scheme is handed to another app. Returning false for every other URL
            // lets the WebView load it itself.
            if (url.startsWith(("weixin://"))) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    // The WeChat result cannot be read back from the WebView. Both buttons of this
                    // non-cancelable dialog ask the server for the order state instead.
                    Dialog dialog = createConfirmDialog(getResString("lib_pay_wechat_web_completed_tips"),
                            getResString("lib_pay_confirm_dialog_positive"),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    queryOrderStatus();
                                }
                            },
                            getResString("lib_pay_confirm_dialog_negative"),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    queryOrderStatus();
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();
                } catch (ActivityNotFoundException e) {
                    ToastUtil.show(activity, ResourceHelper.getString(activity, "lib_not_install_webchat"));
                    Logger.error("OrderFragment", "start wechat scheme : ", e);
                } catch (Exception e) {
                    Logger.error("OrderFragment", "start wechat scheme : ", e);
                }
                return true;
            }
            return false;
        }
    }
}
