/*
 * Registers with CapturePageManager, inflates its own layout in place of BaseActivity's container,
 * binds views through ViewInjector and loads the contract URL passed in the intent. Agree opens
 * the camera app; a returned thumbnail is compressed to JPEG and handed to
 * FaceCaptureManager.deliverSuccess. Without a camera app a failure is delivered and the page
 * finishes, and finishing the page always delivers a cancel from onDestroy.
 */
package com.evdavan.sdk.ui.auth;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.manager.CapturePageManager;
import com.evdavan.sdk.manager.FaceCaptureManager;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

import java.io.ByteArrayOutputStream;

/**
 * The face-capture page: the face-auth contract with Agree and Cancel, then a picture from the
 * camera app, handed to FaceCaptureManager as JPEG bytes.
 */
public class ActivityFaceCapture extends BaseActivity {

    private static final String TAG = "ActivityFaceCapture";

    /**
     * Request code that matches the camera's answer in onActivityResult.
     */
    public static final int REQUEST_CAPTURE = 0x1f1;

    /**
     * Filled by ViewInjector.inject from the ids named here; null until onCreate injects them.
     */
    @ViewMapping(str_ID = "wvFaceContract")
    private WebView contractView;
    @ViewMapping(str_ID = "btnFaceAgree")
    private Button agreeButton;
    @ViewMapping(str_ID = "btnFaceCancel")
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CapturePageManager.getInstance().register(this);

        View view = getLayoutInflater().inflate(ResourceHelper.getLayoutId(this, "lib_activity_face_capture"), null);
        ViewInjector.inject(this, view);
        // Replaces the fragment container BaseActivity set, so this page hosts no fragment.
        setContentView(view);
        contractView.loadUrl(getIntent().getStringExtra(FaceCaptureManager.EXTRA_CONTRACT_URL));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void takePicture() {
        try {
            // No output URI is given, so the camera app returns only a small bitmap in the "data"
            // extra.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no camera app", e);
            // Delivered before finish, so the cancel from onDestroy comes after this failure.
            FaceCaptureManager.getInstance().deliverFail(-1, ResourceHelper.getString(this, "lib_camera_unavailable"));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        // Back from the camera without a picture: the contract stays, to try again or cancel.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 of 100; the page stays open after delivery.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        FaceCaptureManager.getInstance().deliverSuccess(out.toByteArray());
    }

    @Override
    protected void onDestroy() {
        // Closed without an answer (Cancel, back): the flow hears a cancel.
        if (isFinishing()) {
            // isFinishing is false when the system destroys the page for a configuration change,
            // so a rotation reports no cancel.
            FaceCaptureManager.getInstance().deliverCancel();
        }
        super.onDestroy();
    }
}
