/*
 * Shows the base tip with each non-empty title, text and order-number extra on its own line, and
 * either button ends verification, with true only for Pass.
 */
package com.tencent.cloud.huiyansdkface.facelight.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.cloud.huiyansdkface.R;
import com.tencent.cloud.huiyansdkface.facelight.ui.base.BaseFragment;

/** Stand-in for the Tencent face capture page: the tip text and two buttons, Pass and Cancel. */
public class FaceVerifyFragment extends BaseFragment {

    @Override
    public void initView() {
        addContentView(R.layout.wbcf_face_verify_layout);

        TextView tips = findView(R.id.wbcf_face_tips);
        Intent intent = getActivity().getIntent();
        StringBuilder text = new StringBuilder(getStringSafe(R.string.wbcf_face_tips));
        appendLine(text, intent.getStringExtra(FaceVerifyActivity.EXTRA_TITLE));
        appendLine(text, intent.getStringExtra(FaceVerifyActivity.EXTRA_TEXT));
        appendLine(text, intent.getStringExtra(FaceVerifyActivity.EXTRA_ORDER_NO));
        tips.setText(text);

        Button pass = findView(R.id.wbcf_face_pass);
        Button cancel = findView(R.id.wbcf_face_cancel);
        pass.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ((FaceVerifyActivity) getActivity()).finishVerify(v.getId() == R.id.wbcf_face_pass);
    }

    private static void appendLine(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            text.append('\n').append(line);
        }
    }
}
