package com.cmic.gen.sdk.view;

import android.view.View;

/**
 * Stand-in for the China Mobile one-click auth page theme: keeps what the builder is given. This
 * stand-in draws no page, so the values are only kept for whoever reads them (a test, a page).
 */
public class GenAuthThemeConfig {

    public final int numberSize;
    public final boolean numberBold;
    public final int numberColor;
    public final String logBtnText;
    public final int logBtnTextColor;
    public final int logBtnTextSize;
    public final boolean logBtnTextBold;
    public final String logBtnImgPath;
    public final GenBackPressedListener backPressedListener;
    public final GenLoginClickListener loginClickListener;
    public final GenCheckBoxListener checkBoxListener;
    public final String[] privacyAlignment;
    public final String checkTipText;
    public final int privacyTextSize;
    public final int privacyTextColor;
    public final int privacyLinkColor;
    public final boolean privacyCenter;
    public final boolean privacyBold;
    public final int checkBoxLocation;
    public final String checkedImgPath;
    public final String uncheckedImgPath;
    public final int checkBoxWidth;
    public final int checkBoxHeight;
    public final View authContentView;
    public final int numFieldOffsetY;
    public final int logBtnOffsetY;
    public final int privacyOffsetY;
    public final int logBtnMarginLeft;
    public final int logBtnMarginRight;
    public final int privacyMarginLeft;
    public final int privacyMarginRight;
    public final int windowWidth;
    public final int windowHeight;

    // Copies the builder, so a config already built keeps its values when the builder goes on.
    private GenAuthThemeConfig(Builder b) {
        numberSize = b.numberSize;
        numberBold = b.numberBold;
        numberColor = b.numberColor;
        logBtnText = b.logBtnText;
        logBtnTextColor = b.logBtnTextColor;
        logBtnTextSize = b.logBtnTextSize;
        logBtnTextBold = b.logBtnTextBold;
        logBtnImgPath = b.logBtnImgPath;
        backPressedListener = b.backPressedListener;
        loginClickListener = b.loginClickListener;
        checkBoxListener = b.checkBoxListener;
        privacyAlignment = b.privacyAlignment;
        checkTipText = b.checkTipText;
        privacyTextSize = b.privacyTextSize;
        privacyTextColor = b.privacyTextColor;
        privacyLinkColor = b.privacyLinkColor;
        privacyCenter = b.privacyCenter;
        privacyBold = b.privacyBold;
        checkBoxLocation = b.checkBoxLocation;
        checkedImgPath = b.checkedImgPath;
        uncheckedImgPath = b.uncheckedImgPath;
        checkBoxWidth = b.checkBoxWidth;
        checkBoxHeight = b.checkBoxHeight;
        authContentView = b.authContentView;
        numFieldOffsetY = b.numFieldOffsetY;
        logBtnOffsetY = b.logBtnOffsetY;
        privacyOffsetY = b.privacyOffsetY;
        logBtnMarginLeft = b.logBtnMarginLeft;
        logBtnMarginRight = b.logBtnMarginRight;
        privacyMarginLeft = b.privacyMarginLeft;
        privacyMarginRight = b.privacyMarginRight;
        windowWidth = b.windowWidth;
        windowHeight = b.windowHeight;
    }

    public static class Builder {
        private int numberSize;
        private boolean numberBold;
        private int numberColor;
        private String logBtnText;
        private int logBtnTextColor;
        private int logBtnTextSize;
        private boolean logBtnTextBold;
        private String logBtnImgPath;
        private GenBackPressedListener backPressedListener;
        private GenLoginClickListener loginClickListener;
        private GenCheckBoxListener checkBoxListener;
        private String[] privacyAlignment;
        private String checkTipText;
        private int privacyTextSize;
        private int privacyTextColor;
        private int privacyLinkColor;
        private boolean privacyCenter;
        private boolean privacyBold;
        private int checkBoxLocation;
        private String checkedImgPath;
        private String uncheckedImgPath;
        private int checkBoxWidth;
        private int checkBoxHeight;
        private View authContentView;
        private int numFieldOffsetY;
        private int logBtnOffsetY;
        private int privacyOffsetY;
        private int logBtnMarginLeft;
        private int logBtnMarginRight;
        private int privacyMarginLeft;
        private int privacyMarginRight;
        private int windowWidth;
        private int windowHeight;

        public Builder setNumberSize(int size, boolean bold) {
            numberSize = size;
            numberBold = bold;
            return this;
        }

        public Builder setNumberColor(int color) {
            numberColor = color;
            return this;
        }

        public Builder setLogBtnText(String text, int color, int size, boolean bold) {
            logBtnText = text;
            logBtnTextColor = color;
            logBtnTextSize = size;
            logBtnTextBold = bold;
            return this;
        }

        public Builder setLogBtnImgPath(String imgPath) {
            logBtnImgPath = imgPath;
            return this;
        }

        public Builder setGenBackPressedListener(GenBackPressedListener listener) {
            backPressedListener = listener;
            return this;
        }

        public Builder setLogBtnClickListener(GenLoginClickListener listener) {
            loginClickListener = listener;
            return this;
        }

        public Builder setGenCheckBoxListener(GenCheckBoxListener listener) {
            checkBoxListener = listener;
            return this;
        }

        // The terms text, then up to four (name, url) pairs of linked terms.
        public Builder setPrivacyAlignment(String text, String name1, String url1, String name2, String url2,
                                           String name3, String url3, String name4, String url4) {
            privacyAlignment = new String[]{text, name1, url1, name2, url2, name3, url3, name4, url4};
            return this;
        }

        public Builder setCheckTipText(String text) {
            checkTipText = text;
            return this;
        }

        public Builder setPrivacyText(int size, int textColor, int linkColor, boolean center, boolean bold) {
            privacyTextSize = size;
            privacyTextColor = textColor;
            privacyLinkColor = linkColor;
            privacyCenter = center;
            privacyBold = bold;
            return this;
        }

        public Builder setCheckBoxLocation(int location) {
            checkBoxLocation = location;
            return this;
        }

        public Builder setCheckBoxImgPath(String checkedImg, String uncheckedImg, int width, int height) {
            checkedImgPath = checkedImg;
            uncheckedImgPath = uncheckedImg;
            checkBoxWidth = width;
            checkBoxHeight = height;
            return this;
        }

        public Builder setAuthContentView(View view) {
            authContentView = view;
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            numFieldOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            logBtnOffsetY = offsetY;
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            privacyOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnMargin(int left, int right) {
            logBtnMarginLeft = left;
            logBtnMarginRight = right;
            return this;
        }

        public Builder setPrivacyMargin(int left, int right) {
            privacyMarginLeft = left;
            privacyMarginRight = right;
            return this;
        }

        public Builder setAuthPageWindowMode(int width, int height) {
            windowWidth = width;
            windowHeight = height;
            return this;
        }

        public GenAuthThemeConfig build() {
            return new GenAuthThemeConfig(this);
        }
    }
}
