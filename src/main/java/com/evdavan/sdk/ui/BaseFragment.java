/*
 * Builds every page's view as a vertical LinearLayout: the title bar, then whatever onInitView
 * returns, filling the rest. onCreate records whether the fragment is being restored; onCreateView
 * then runs restoreDataFromLastConfiguration only in that case, after the views exist.
 * saveDataBeforeConfigurationChanged runs just before state is saved, so the two hooks work as a
 * pair.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.ui.view.TitleLayout;
import com.evdavan.sdk.util.ResourceHelper;

/**
 * An SDK page's fragment: a title bar over the view that onInitView makes. Subclasses fill the
 * hooks onInitData, onInitTitle, onInitView and onInitViewData, called in that order.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected Activity mActivity;
    protected CorePlatform mCorePlatform;
    protected TitleLayout mTitleLayout;

    private boolean restored;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The activity doubles as the context, so resource lookups and new views use the hosting
        // page.
        mContext = activity;
        mCorePlatform = CorePlatform.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
        onInitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleLayout = new TitleLayout(mActivity);
        root.addView(mTitleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Called with false, so the bar starts hidden; a subclass that calls it with true shows
        // it.
        onInitTitle(false);
        // Receives the root, which already holds the title bar; returning null leaves only the
        // bar.
        View content = onInitView(root);
        if (content != null) {
            // MATCH_PARENT height in a vertical layout takes the space left under the wrap-content
            // title.
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        onInitViewData();
        if (restored) {
            restoreDataFromLastConfiguration();
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveDataBeforeConfigurationChanged();
        super.onSaveInstanceState(outState);
    }

    protected void onInitData() {
    }

    /** Shows the title bar; without force a page with no title text hides it. */
    protected void onInitTitle(boolean force) {
        mTitleLayout.setVisibility(force ? View.VISIBLE : View.GONE);
    }

    protected abstract View onInitView(View view);

    protected void onInitViewData() {
    }

    protected void restoreDataFromLastConfiguration() {
    }

    protected void saveDataBeforeConfigurationChanged() {
    }

    /**
     * By default back closes the whole hosting activity, not just this fragment.
     */
    public void onBackPressed() {
        finishActivity();
    }

    /** How much of the screen the page wants (1 dialog .. 6 full); in this plain form every page fills it. */
    protected void setFragmentSize(int size) {
    }

    /** Whether landscape and portrait share a layout; here they always do. */
    protected void setIsSameLayoutBetweenLandAndPort(boolean same) {
    }

    protected int getResLayoutId(String name) {
        return ResourceHelper.getLayoutId(mContext, name);
    }

    protected String getResString(String name) {
        return ResourceHelper.getString(mContext, name);
    }

    protected void finishActivity() {
        // mActivity is set in onAttach, so before attach this does nothing.
        if (mActivity != null) {
            mActivity.finish();
        }
    }
}
