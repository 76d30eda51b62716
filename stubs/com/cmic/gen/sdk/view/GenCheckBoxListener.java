package com.cmic.gen.sdk.view;

import android.content.Context;

import org.json.JSONObject;

/** Stand-in for the China Mobile one-click auth listener called when login is tapped with the terms unchecked. */
public interface GenCheckBoxListener {

    void onLoginClick(Context context, JSONObject result);
}
