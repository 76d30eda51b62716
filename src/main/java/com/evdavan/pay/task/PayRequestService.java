/*
 * Builds a request's parameters at construction: the order and role fields of the session
 * PayHelper finds for the context, overlaid with CommonParams.buildParams. Each call adds its own
 * keys to that shared map, posts it through AuthApi and rewraps the answer as an ApiResult. The
 * Type handed to post decides how the answer's data is read, e.g. a List of PayTypeData for
 * getPayTypes. Since the map is kept and changed, keys from an earlier call on the same instance
 * would be sent again.
 */
package com.evdavan.pay.task;

import android.content.Context;

import com.evdavan.pay.PayHelper;
import com.evdavan.pay.bean.ApiResult;
import com.evdavan.pay.bean.EvdavanCoinsOrder;
import com.evdavan.pay.bean.GenerateOrderInfo;
import com.evdavan.pay.bean.PayTypeData;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ScanCodeInfo;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.network.AuthApi;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * The pay server's calls for the payment of the pay page context is (else the latest): each sends
 * the app, the payer, the order and the role. One call per instance; calls block: run them off
 * the main thread.
 */
public class PayRequestService {

    /**
     * Owned by this instance and changed by every call.
     */
    private final Map<String, String> params;

    public PayRequestService(Context context) {
        PayHelper helper = PayHelper.getInstance(context);
        params = helper.buildOrderParams(helper.getSession(context));
        // putAll runs after the order map, so on a shared key the common value replaces the order
        // value.
        params.putAll(CommonParams.buildParams());
    }

    public ApiResult<List<PayTypeData>> getPayTypes(String clientType) {
        params.put("clientType", clientType);
        // getParameterized builds List<PayTypeData> at run time, since a class literal cannot
        // carry the element type.
        return post("/pay/types", params, TypeToken.getParameterized(List.class, PayTypeData.class).getType());
    }

    /** An order paid with coins, of the price of the payment's order. */
    public ApiResult<EvdavanCoinsOrder> createCoinsOrder(String clientType, int payType, String productId) {
        params.put("clientType", clientType);
        params.put("payType", String.valueOf(payType));
        params.put("productId", productId);
        return post("/pay/coins/order", params, EvdavanCoinsOrder.class);
    }

    /** The player's coins, in hundredths like prices. */
    public ApiResult<Long> getCoinBalance() {
        // Sends only the parameters built in the constructor.
        return post("/pay/coins/balance", params, Long.class);
    }

    /** Pays a coins order from the player's coins; refused when they are not enough. */
    public ApiResult<Void> payWithCoins(long orderId) {
        params.put("orderId", String.valueOf(orderId));
        return post("/pay/coins/pay", params, Void.class);
    }

    /** A third-party order (Alipay, WeChat...), unpaid until the pay service says so. */
    public ApiResult<GenerateOrderInfo> createOrder(String clientType, String appOrder, String productId, int amount, int payType) {
        params.put("clientType", clientType);
        params.put("appOrder", appOrder);
        params.put("productId", productId);
        // Sent as a decimal string, e.g. 600 becomes "600".
        params.put("amount", String.valueOf(amount));
        params.put("payType", String.valueOf(payType));
        return post("/pay/order/create", params, GenerateOrderInfo.class);
    }

    /** Succeeds only once the order is paid. */
    public ApiResult<Void> queryOrder(long orderId) {
        params.put("orderId", String.valueOf(orderId));
        return post("/pay/order/query", params, Void.class);
    }

    /** A charge of the payment's price: its QR value, for a logged-in phone to scan and pay, and its order id. */
    public ApiResult<ScanCodeInfo> createChargeQr() {
        // No extra keys: the charge is priced from the order fields already in the map.
        return post("/pay/charge/create", params, ScanCodeInfo.class);
    }

    private static <T> ApiResult<T> post(String path, Map<String, String> params, Type dataType) {
        ApiResponse<T> response = AuthApi.post(path, params, dataType);
        // Copies code, message and data into a new ApiResult so callers can compare against
        // CODE_TOKEN_EXPIRED.
        return new ApiResult<T>(response.getCode(), response.getMessage(), response.getData());
    }
}
