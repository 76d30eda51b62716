/*
 * Either hosts a fragment passed in through createIntent's extras or, given none, acts as a
 * one-shot bridge to the camera app. In that mode it asks for a picture, decodes a QR code from
 * the returned bitmap with ZXing, and passes the text to EvdavanPlatform.validateQrCode. The page
 * finishes as soon as the camera answers, so in scan mode it never stays on screen.
 */
package com.evdavan.sdk.ui.scanCode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

/**
 * The scan-code page: hosts the fragment it is given (PC-login confirmation); without one it takes
 * a picture with the camera app, reads its QR code and validates it (EvdavanPlatform.validateQrCode).
 */
public class ScanCodeActivity extends BaseActivity {

  private static final String TAG = "ScanCodeActivity";

  public static final int REQUEST_CAPTURE = 0x5c1;

  public static Intent createIntent(Context context, Class clazz, Bundle bundle) {
    Intent intent = new Intent(context, ScanCodeActivity.class);
    intent.putExtra("fragmentClazz", clazz);
    intent.putExtra("KEY_BUNDLE", bundle);
    return intent;
  }

  /**
   * Starting from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, since there is
   * no task to join.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, ScanCodeActivity.class);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  @Override
  protected void onInitViews() {
    if (mFragmentClazz != null) {
      super.onInitViews();
      return;
    }
    // Without a camera app the intent cannot be resolved, so the user is told and the empty page
    // closes instead of staying blank.
    try {
      startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    } catch (ActivityNotFoundException e) {
      Logger.error(TAG, "no camera app", e);
      ToastUtil.show(this, ResourceHelper.getString(this, "lib_camera_unavailable"));
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode != REQUEST_CAPTURE) {
      return;
    }
    // The page only carries the camera's answer.
    finish();
    // A cancelled capture ends quietly, and only a delivered picture goes on to decoding.
    if (resultCode != RESULT_OK) {
      return;
    }
    // The camera returns the picture as a Bitmap under the extra key data. A missing intent or
    // missing extras is treated like a picture that holds no code.
    Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
    String text = bitmap == null ? null : decode(bitmap);
    if (text == null) {
      ToastUtil.show(this, ResourceHelper.getString(this, "lib_scan_no_qrcode"));
      return;
    }
    Logger.info(TAG, "qr code read");
    EvdavanPlatform.getInstance().validateQrCode(this, text);
  }

  /** The text of the QR code in the picture, or null when there is none. */
  private static String decode(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    // The buffer holds one ARGB int per pixel with a stride equal to the width; for example, 160
    // by 120 gives 19200 entries.
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    try {
      // TRY_HARDER makes the reader search the small picture more thoroughly. Any ReaderException,
      // such as no code found or a bad checksum, becomes null.
      return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
          Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    } catch (ReaderException e) {
      return null;
    }
  }
}
