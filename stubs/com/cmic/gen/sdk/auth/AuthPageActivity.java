package com.cmic.gen.sdk.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmic.gen.sdk.view.GenAuthThemeConfig;

/**
 * Stand-in for the China Mobile one-click auth page that loginAuth opens: the caller's content
 * view, the masked line number and a login button, as the theme config gives them. Login answers
 * loginAuth's listener with a token; back cancels.
 */
public class AuthPageActivity extends Activity {

    private GenAuthnHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = GenAuthnHelper.getInstance(this);
        GenAuthThemeConfig config = helper.authThemeConfig != null ? helper.authThemeConfig : new GenAuthThemeConfig();
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        if (config.authContentView != null) {
            if (config.authContentView.getParent() != null) {
                ((ViewGroup) config.authContentView.getParent()).removeView(config.authContentView);
            }
            page.addView(config.authContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        TextView number = new TextView(this);
        number.setText(helper.maskedLineNumber());
        number.setTextColor(config.numberColor);
        page.addView(number);
        Button login = new Button(this);
        login.setText(config.logBtnText != null ? config.logBtnText : "一键登录");
        login.setTextColor(config.logBtnTextColor);
        int background = config.logBtnImgPath == null ? 0
                : getResources().getIdentifier(config.logBtnImgPath, "drawable", getPackageName());
        if (background != 0) {
            login.setBackgroundResource(background);
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.onLoginClick(AuthPageActivity.this);
            }
        });
        page.addView(login);
        setContentView(page);
        helper.onPageIn(this);
    }

    @Override
    public void onBackPressed() {
        helper.onBack(this);
    }
}
