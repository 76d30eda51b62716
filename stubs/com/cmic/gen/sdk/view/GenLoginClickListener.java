package com.cmic.gen.sdk.view;

import android.content.Context;

import org.json.JSONObject;

/** Stand-in for the China Mobile one-click auth login-button listener. */
public interface GenLoginClickListener {

    void onLoginClickStart(Context context, JSONObject result);

    void onLoginClickComplete(Context context, JSONObject result);
}
