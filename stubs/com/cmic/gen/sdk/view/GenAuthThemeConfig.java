package com.cmic.gen.sdk.view;

import android.view.View;

/**
 * Stand-in for the China Mobile one-click auth page theme: keeps what the stand-in's auth page
 * shows (the caller's content view, the number's colour, the login button's word, colour and
 * background) and the listeners its player's actions call; the other settings are taken and dropped.
 */
public class GenAuthThemeConfig implements Cloneable {

    public int numberColor;
    public String logBtnText;
    public int logBtnTextColor;
    public String logBtnImgPath;
    public GenBackPressedListener backPressedListener;
    public GenLoginClickListener loginClickListener;
    public View authContentView;

    public static class Builder {

        private final GenAuthThemeConfig c = new GenAuthThemeConfig();

        public Builder setNumberSize(int size, boolean bold) {
            return this;
        }

        public Builder setNumberColor(int color) {
            c.numberColor = color;
            return this;
        }

        public Builder setLogBtnText(String text, int color, int size, boolean bold) {
            c.logBtnText = text;
            c.logBtnTextColor = color;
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
            return this;
        }

        public Builder setPrivacyAlignment(String text, String name1, String url1, String name2, String url2,
                                           String name3, String url3, String name4, String url4) {
            return this;
        }

        public Builder setCheckTipText(String text) {
            return this;
        }

        public Builder setPrivacyText(int size, int textColor, int linkColor, boolean center, boolean bold) {
            return this;
        }

        public Builder setCheckBoxLocation(int location) {
            return this;
        }

        public Builder setCheckBoxImgPath(String checkedImg, String uncheckedImg, int width, int height) {
            return this;
        }

        public Builder setAuthContentView(View view) {
            c.authContentView = view;
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            return this;
        }

        public Builder setLogBtnMargin(int left, int right) {
            return this;
        }

        public Builder setPrivacyMargin(int left, int right) {
            return this;
        }

        public Builder setAuthPageWindowMode(int width, int height) {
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
