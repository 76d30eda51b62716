/*
 * Gives fragments one shared wrapper layout. onCreateView keeps the inflater and the inner
 * container, then calls the subclass's initView, which fills the container through addContentView
 * and looks up children through findView. Those helpers need the fields that onCreateView sets, so
 * they work only from initView onward. The resource helpers return defaults when the fragment is
 * detached.
 */
package com.tencent.cloud.huiyansdkface.facelight.ui.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.cloud.huiyansdkface.R;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private LayoutInflater layoutInflater;
    private LinearLayout contentLayout;

    @SuppressWarnings("unchecked")
    public <T> T findView(int id) {
        return (T) contentLayout.findViewById(id);
    }

    /**
     * Returns the container rather than the inflated view, and the content is sized to fill it in
     * both directions.
     */
    public View addContentView(int id) {
        View content = layoutInflater.inflate(id,null,false);
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(content);
        return contentLayout;
    }

    public int getColorSafe(int resId) {
        // A detached fragment cannot read resources, so 0 is returned and an error is logged.
        int color = 0;
        if (isAdded())
            color = getResources().getColor(resId);
        else
            WLogger.e("BaseFragment", "the faceRecordFragment is not attached to Activity");
        return color;
    }

    public String getStringSafe(int resId) {
        String string = "";
        if (isAdded())
            string = getString(resId);
        else
            WLogger.e("BaseFragment", "the faceRecordFragment is not attached to Activity");
        return string;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.wbcf_base_fragment_layout, container,false);
        contentLayout = view.findViewById(R.id.wbcf_contain);
        // 初始View
        initView();
        return view;
    }

    public abstract void initView();

    @Override
    public void onClick(View v) {

    }
}
