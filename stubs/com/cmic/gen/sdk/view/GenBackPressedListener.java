package com.cmic.gen.sdk.view;

/** Stand-in for the China Mobile one-click auth back-press listener. */
public interface GenBackPressedListener {

    void onBackPressed();
}
