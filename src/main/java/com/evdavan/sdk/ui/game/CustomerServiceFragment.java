/*
 * Customer-service web page. Its URL comes from a static field set before the page opens, not from
 * the arguments, and it replaces any URL extra the base class read.
 */
package com.evdavan.sdk.ui.game;

/**
 * The customer-service page. AuthApi.getKefuFragmentClass builds its URL from the player and the
 * role (setRoleAndServer) and hands it here before the page opens.
 */
public class CustomerServiceFragment extends GameSupportWebviewFragment {

    /**
     * Shared by all instances and kept until replaced, so a page opened without a new setUrl shows
     * the last URL given.
     */
    private static String sUrl;

    public static void setUrl(String url) {
        sUrl = url;
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        mUrl = sUrl;
        mShowNextPrevious = true;
    }

    @Override
    protected String getDefaultTitle() {
        return getResString("lib_title_customer_service");
    }
}
