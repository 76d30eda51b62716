package com.cmic.gen.sdk.view;

import org.json.JSONObject;

/** Stand-in for the China Mobile one-click auth page-in listener. */
public interface GenLoginPageInListener {

    void onLoginPageInComplete(String resultCode, JSONObject result);
}
