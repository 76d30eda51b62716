package com.brimemex.onesdk.onesdkcore.onesdk;

/** Stand-in for the OneSDK framework's API callbacks for lifecycle calls and the back key. */
public interface IOneSDKAPICallback {

    interface ICompleteCallback {
        void onComplete();
    }

    interface IExitCallback {
        /** The game shows its own exit view. */
        void onGameHasExitView();
    }
}
