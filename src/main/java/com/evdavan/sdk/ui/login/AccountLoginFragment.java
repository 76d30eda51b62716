/*
 * Terms page hosted by ActivityLogin. The title and subtitle come from the arguments, with
 * resource strings as fallbacks, and the link opens the terms URL in the policy web view. Agree
 * saves the agreement, clears the callback info, closes the page and then calls notifyShow.
 * Disagree and back both go through onBackPressed, which closes the page and calls notifyHide.
 */
package com.evdavan.sdk.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.manager.PreferenceManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

/** The terms page: Agree tells CorePlatform's page listener onShow, Disagree or leaving onHide. */
public class AccountLoginFragment extends BaseFragment {

    @ViewMapping(str_ID = "evdavan_terms_title")
    private TextView titleView;
    @ViewMapping(str_ID = "evdavan_terms_subtitle")
    private TextView subtitleView;
    @ViewMapping(str_ID = "evdavan_terms_link")
    private TextView linkView;
    @ViewMapping(str_ID = "evdavan_terms_agree")
    private Button agreeButton;
    @ViewMapping(str_ID = "evdavan_terms_disagree")
    private Button disagreeButton;

    @Override
    protected View onInitView(View root) {
        View view = LayoutInflater.from(mContext).inflate(getResLayoutId("evdavan_fragment_terms"), null);
        ViewInjector.inject(this, view);
        return view;
    }

    @Override
    protected void onInitViewData() {
        // Expects the arguments bundle that startLoginPage's title variant supplies; an empty or
        // missing value falls back to the resource string below.
        String title = getArguments().getString(ActivityLogin.EXTRA_TITLE);
        String subtitle = getArguments().getString(ActivityLogin.EXTRA_SUBTITLE);
        titleView.setText(StringUtil.isEmpty(title) ? getResString("evdavan_terms_title") : title);
        subtitleView.setText(StringUtil.isEmpty(subtitle) ? getResString("evdavan_terms_subtitle") : subtitle);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLogin.showProtocol(mContext, getResString("evdavan_terms_url"));
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the page closes, so the agreement persists even if later steps
                // don't run.
                PreferenceManager.getInstance().setTermsAgreed(mContext, true);
                mCorePlatform.setCallbackInfo(null);
                finishActivity();
                // Called after finishActivity, so whatever this notification triggers runs once
                // the terms page is closing.
                mCorePlatform.notifyShow();
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishActivity();
        mCorePlatform.notifyHide();
    }
}
