package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

/** Stand-in for the China Mobile one-click auth token listener: receives the answer to a request code. */
public interface GenTokenListener {

    void onGetTokenComplete(int requestCode, JSONObject result);
}
