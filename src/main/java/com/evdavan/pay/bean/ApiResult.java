package com.evdavan.pay.bean;

/** One answer of the pay server: {code, message, data}, code 0 meaning success. */
public class ApiResult<T> {

    /** The server's answer when the player's token no longer holds. */
    public static final int CODE_TOKEN_EXPIRED = 10004;

    private final int code;
    private final String message;
    private final T data;

    public ApiResult(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
