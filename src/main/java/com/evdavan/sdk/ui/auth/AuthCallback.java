/*
 * Set on an AuthDialog through setCallback; the step reports its outcome through one of these
 * three methods.
 */
package com.evdavan.sdk.ui.auth;

import com.evdavan.sdk.bean.AuthToken;

/** What an auth step reports: a token for the server to verify, its own failure, or a cancel. */
public interface AuthCallback {

    void onSuccess(AuthToken authToken);

    void onFail(int code, String message);

    void onCancel();
}
