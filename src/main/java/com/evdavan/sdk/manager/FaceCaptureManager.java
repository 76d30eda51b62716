/*
 * Keeps the caller's CaptureCallback in one shared field while the capture page runs:
 * startFaceCapture stores it and opens the page, and deliverSuccess, deliverFail or deliverCancel
 * later hands it the result. Each deliver call takes the callback out first, so only the first of
 * them reaches it and any later one is dropped. A new startFaceCapture made before an answer
 * replaces the stored callback, and the earlier caller then hears nothing.
 */
package com.evdavan.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.auth.ActivityFaceCapture;
import com.evdavan.sdk.util.Logger;

/**
 * Runs one face capture on the capture page (contract, then the camera app); the JPEG comes back
 * to the CaptureCallback. The page stays open until CapturePageManager closes it.
 */
public class FaceCaptureManager {

    private static final String TAG = "FaceCaptureManager";

    public static final String EXTRA_CONTRACT_URL = "face_contract_url";
    /** Goes with a picture taken after the contract was agreed. */
    public static final String CODE_CONTRACT_AGREED = "1";

    private static final FaceCaptureManager INSTANCE = new FaceCaptureManager();

    private CaptureCallback callback;

    private FaceCaptureManager() {
    }

    public static FaceCaptureManager getInstance() {
        return INSTANCE;
    }

    public interface CaptureCallback {
        void onStart();

        void onSuccess(String code, byte[] imageData);

        void onFail(int code, String message);

        void onCancel();
    }

    /** idNo and skipContract go unused: the contract is always shown, the server matches the id. */
    public void startFaceCapture(Context context, String contractUrl, String idNo, boolean skipContract, CaptureCallback callback) {
        Logger.info(TAG, "startFaceCapture");
        this.callback = callback;
        Intent intent = new Intent(context, ActivityFaceCapture.class);
        intent.putExtra(EXTRA_CONTRACT_URL, contractUrl);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, otherwise Android refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (callback != null) {
            // onStart fires right after the start request, before the page has shown anything.
            callback.onStart();
        }
    }

    // Each capture is answered once: the callback is dropped before it is called.
    private CaptureCallback take() {
        CaptureCallback c = callback;
        callback = null;
        return c;
    }

    public void deliverSuccess(byte[] imageData) {
        CaptureCallback c = take();
        if (c != null) {
            // The code passed on success is always CODE_CONTRACT_AGREED; no other success code is
            // produced here.
            c.onSuccess(CODE_CONTRACT_AGREED, imageData);
        }
    }

    public void deliverFail(int code, String message) {
        CaptureCallback c = take();
        if (c != null) {
            c.onFail(code, message);
        }
    }

    public void deliverCancel() {
        CaptureCallback c = take();
        if (c != null) {
            c.onCancel();
        }
    }
}
