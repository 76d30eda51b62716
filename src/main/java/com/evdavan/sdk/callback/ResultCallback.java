/*
 * onSuccess carries the result; onFail carries a code and message instead.
 */
package com.evdavan.sdk.callback;

/** The answer of one asynchronous call, delivered on the main thread. */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFail(int code, String message);
}
