package com.tencent.cloud.huiyansdkface.facelight.ui;

import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.ui.base.StatusBarActivity;

/**
 * Stand-in for the Tencent face verify screen: hosts FaceVerifyFragment (Pass, Cancel) and hands
 * its answer to WbCloudFaceVerifySdk. Back counts as Cancel.
 */
public class FaceVerifyActivity extends StatusBarActivity {

    public static final String EXTRA_TITLE = "wbcf_face_title";
    public static final String EXTRA_TEXT = "wbcf_face_text";
    public static final String EXTRA_ORDER_NO = "wbcf_face_order_no";

    public static final String CODE_CANCEL = "41000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle("black");
        // After a re-creation the framework restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new FaceVerifyFragment()).commit();
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onBackPressed() {
        finishVerify(false);
    }

    void finishVerify(boolean passed) {
        WbFaceVerifyResult result;
        if (passed) {
            // Tencent's screen scores a live camera capture before it passes; this stub passes on
            // a button press and always reports a live rate and similarity of "1".
            result = new WbFaceVerifyResult(true, "1", "1", null);
        } else {
            result = new WbFaceVerifyResult(false, null, null,
                    new WbFaceError("stand-in", CODE_CANCEL, "已取消", "cancelled on the face screen"));
        }
        WbCloudFaceVerifySdk.getInstance().deliverResult(result);
        finish();
    }
}
