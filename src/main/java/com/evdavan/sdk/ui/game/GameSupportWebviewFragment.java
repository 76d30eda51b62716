/*
 * Base web page for SDK screens. onInitData takes the URL and display flags from the arguments,
 * keeping the current field values for absent flags. onInitView builds the WebView with JavaScript
 * enabled and wires the three buttons, and onInitViewData then calls loadPage. Subclasses override
 * loadPage to fetch a URL first, then call loadUrl. The page's own title replaces the default once
 * it arrives.
 */
package com.evdavan.sdk.ui.game;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * An SDK web page: loads the extra "extra_url_to_load"; the extras "extra_wether_show_*" show the
 * refresh and previous/next buttons and the page's title. Back goes back in its history first.
 */
public class GameSupportWebviewFragment extends BaseFragment {

    @ViewMapping(str_ID = "lib_webview")
    protected WebView mWebView;
    @ViewMapping(str_ID = "lib_webview_previous")
    private Button mPreviousButton;
    @ViewMapping(str_ID = "lib_webview_next")
    private Button mNextButton;
    @ViewMapping(str_ID = "lib_webview_refresh")
    private Button mRefreshButton;

    protected String mUrl;
    protected boolean mShowRefresh;
    protected boolean mShowNextPrevious;
    /**
     * true by default, so the title bar shows unless an extra turns it off.
     */
    protected boolean mShowTitle = true;

    @Override
    protected void onInitData() {
        super.onInitData();
        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString("extra_url_to_load");
            // An absent extra keeps the field's current value: false for both button flags and
            // true for the title, unless a subclass changed them earlier.
            mShowRefresh = args.getBoolean("extra_wether_show_refresh_button", mShowRefresh);
            mShowNextPrevious = args.getBoolean("extra_wether_show_next_previous_button", mShowNextPrevious);
            mShowTitle = args.getBoolean("extra_wether_show_web_title", mShowTitle);
        }
    }

    /** The title shown until the page gives its own. */
    protected String getDefaultTitle() {
        return getResString("lib_title_webview");
    }

    @Override
    protected void onInitTitle(boolean force) {
        // mShowTitle replaces the incoming force, so the extra decides whether the title bar
        // shows.
        super.onInitTitle(mShowTitle);
        mTitleLayout.setTitle(getDefaultTitle());
    }

    @Override
    protected View onInitView(View view) {
        View content = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_webview"), null);
        ViewInjector.inject(this, content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // links open in this page, not in a browser
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are ignored, so the default title stays until the page supplies a
                // real one.
                if (!StringUtil.isEmpty(title)) {
                    mTitleLayout.setTitle(title);
                }
            }
        });
        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mRefreshButton) {
                    mWebView.reload();
                } else if (v == mPreviousButton) {
                    mWebView.goBack();
                } else {
                    // Only the next button reaches this branch.
                    mWebView.goForward();
                }
            }
        };
        for (View button : new View[]{mRefreshButton, mPreviousButton, mNextButton}) {
            button.setOnClickListener(buttons);
            // Refresh follows mShowRefresh; previous and next both follow mShowNextPrevious.
            button.setVisibility((button == mRefreshButton ? mShowRefresh : mShowNextPrevious) ? View.VISIBLE : View.GONE);
        }
        return content;
    }

    @Override
    protected void onInitViewData() {
        super.onInitViewData();
        loadPage();
    }

    /** Subclasses that learn their URL elsewhere call loadUrl when they have it. */
    protected void loadPage() {
        loadUrl(mUrl);
    }

    protected void loadUrl(String url) {
        // A null or empty URL only shows a toast: mUrl keeps its old value and nothing loads.
        if (StringUtil.isEmpty(url)) {
            ToastUtil.show(mContext, getResString("lib_webview_no_url"));
            return;
        }
        // Saved so that mUrl reflects the last page actually requested, including URLs that
        // subclasses fetched.
        mUrl = url;
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before the view has been created.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Frees the WebView before the base teardown; it is null if the view was never created.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
