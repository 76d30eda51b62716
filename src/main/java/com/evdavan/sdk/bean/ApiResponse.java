/*
 * Wraps one account-server answer with a typed data payload; isSuccess looks only at the code, so
 * callers check it before reading message or data.
 */
package com.evdavan.sdk.bean;

/**
 * One answer of the account server: {code, message, data}. Code 0 is success; a negative code is
 * made locally when the server could not be reached or its answer not read.
 */
public class ApiResponse<T> {

    public static final int CODE_SUCCESS = 0;
    /** No answer from the server (network error, unreadable answer). */
    public static final int CODE_NETWORK_ERROR = -1;

    private int code;
    private String message;
    private T data;

    /**
     * Leaves code at 0, so an answer missing its code field reads as success.
     */
    public ApiResponse() {
    }

    /**
     * Builds an answer locally, such as one with CODE_NETWORK_ERROR and null data.
     */
    public ApiResponse(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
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
