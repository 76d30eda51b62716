/*
 * Rewraps ApiResponse's code, message and data unchanged and adds the token-expired code that
 * TaskExecutor watches to end the payment.
 */
package com.evdavan.pay.bean;

import com.evdavan.sdk.bean.ApiResponse;

/** One answer of the pay server: the account server's {code, message, data}. */
public class ApiResult<T> extends ApiResponse<T> {

    /** The server's answer when the player's token no longer holds. */
    public static final int CODE_TOKEN_EXPIRED = 10004;

    public ApiResult(int code, String message, T data) {
        super(code, message, data);
    }
}
