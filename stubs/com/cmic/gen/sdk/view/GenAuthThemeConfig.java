package com.cmic.gen.sdk.view;

import android.view.View;

/**
 * Stand-in for the China Mobile one-click auth page theme: keeps what the builder is given. This
 * stand-in draws no page, so the values are only kept for whoever reads them (a test, a page).
 */
public class GenAuthThemeConfig implements Cloneable {

    public int numberSize;
    public boolean numberBold;
    public int numberColor;
    public String logBtnText;
    public int logBtnTextColor;
    public int logBtnTextSize;
    public boolean logBtnTextBold;
    public String logBtnImgPath;
    public GenBackPressedListener backPressedListener;
    public GenLoginClickListener loginClickListener;
    public GenCheckBoxListener checkBoxListener;
    public String[] privacyAlignment;
    public String checkTipText;
    public int privacyTextSize;
    public int privacyTextColor;
    public int privacyLinkColor;
    public boolean privacyCenter;
    public boolean privacyBold;
    public int checkBoxLocation;
    public String checkedImgPath;
    public String uncheckedImgPath;
    public int checkBoxWidth;
    public int checkBoxHeight;
    public View authContentView;
    public int numFieldOffsetY;
    public int logBtnOffsetY;
    public int privacyOffsetY;
    public int logBtnMarginLeft;
    public int logBtnMarginRight;
    public int privacyMarginLeft;
    public int privacyMarginRight;
    public int windowWidth;
    public int windowHeight;

    public static class Builder {

        private final GenAuthThemeConfig c = new GenAuthThemeConfig();

        public Builder setNumberSize(int size, boolean bold) {
            c.numberSize = size;
            c.numberBold = bold;
            return this;
        }

        public Builder setNumberColor(int color) {
            c.numberColor = color;
            return this;
        }

        public Builder setLogBtnText(String text, int color, int size, boolean bold) {
            c.logBtnText = text;
            c.logBtnTextColor = color;
            c.logBtnTextSize = size;
            c.logBtnTextBold = bold;
            return this;
        }

        public Builder setLogBtnImgPath(String imgPath) {
            c.logBtnImgPath = imgPath;
            return this;
        }

        public Builder setGenBackPressedListener(GenBackPressedListener listener) {
            c.backPressedListener = listener;
            return this;
        }

        public Builder setLogBtnClickListener(GenLoginClickListener listener) {
            c.loginClickListener = listener;
            return this;
        }

        public Builder setGenCheckBoxListener(GenCheckBoxListener listener) {
            c.checkBoxListener = listener;
            return this;
        }

        public Builder setPrivacyAlignment(String text, String name1, String url1, String name2, String url2,
                                           String name3, String url3, String name4, String url4) {
            c.privacyAlignment = new String[]{text, name1, url1, name2, url2, name3, url3, name4, url4};
            return this;
        }

        public Builder setCheckTipText(String text) {
            c.checkTipText = text;
            return this;
        }

        public Builder setPrivacyText(int size, int textColor, int linkColor, boolean center, boolean bold) {
            c.privacyTextSize = size;
            c.privacyTextColor = textColor;
            c.privacyLinkColor = linkColor;
            c.privacyCenter = center;
            c.privacyBold = bold;
            return this;
        }

        public Builder setCheckBoxLocation(int location) {
            c.checkBoxLocation = location;
            return this;
        }

        public Builder setCheckBoxImgPath(String checkedImg, String uncheckedImg, int width, int height) {
            c.checkedImgPath = checkedImg;
            c.uncheckedImgPath = uncheckedImg;
            c.checkBoxWidth = width;
            c.checkBoxHeight = height;
            return this;
        }

        public Builder setAuthContentView(View view) {
            c.authContentView = view;
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            c.numFieldOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            c.logBtnOffsetY = offsetY;
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            c.privacyOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnMargin(int left, int right) {
            c.logBtnMarginLeft = left;
            c.logBtnMarginRight = right;
            return this;
        }

        public Builder setPrivacyMargin(int left, int right) {
            c.privacyMarginLeft = left;
            c.privacyMarginRight = right;
            return this;
        }

        public Builder setAuthPageWindowMode(int width, int height) {
            c.windowWidth = width;
            c.windowHeight = height;
            return this;
        }

        /** A copy, so a config already built keeps its values when the builder goes on. */
        public GenAuthThemeConfig build() {
            try {
                return (GenAuthThemeConfig) c.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
