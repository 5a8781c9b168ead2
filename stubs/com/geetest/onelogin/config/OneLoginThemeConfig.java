// Stand-in for the one-tap sign-in SDK's OneLoginThemeConfig: keeps what the stand-in sign-in page shows and how it reacts.
package com.geetest.onelogin.config;

import android.graphics.Typeface;

import com.geetest.onelogin.listener.OneLoginAuthListener;

public class OneLoginThemeConfig {
    public boolean authBtnMultipleClick = true;
    public boolean blockReturnKey;
    public boolean blockReturnBtn;
    public String bgImgPath;
    public String navText = "";
    public String navReturnImgPath;
    public String logBtnImgPath;
    public String logBtnText = "";
    public boolean privacyChecked;
    public boolean privacyToastShown = true;
    public String privacyToastText;
    public String[] privacyClauses = new String[0];
    public boolean privacyFrenchQuotes;
    public OneLoginAuthListener authListener;

    public static class Builder {
        private final OneLoginThemeConfig config = new OneLoginThemeConfig();

        public Builder setAuthBtnMultipleClick(boolean multipleClick) {
            config.authBtnMultipleClick = multipleClick;
            return this;
        }

        public Builder setBlockReturnEvent(boolean blockReturnKey, boolean blockReturnBtn) {
            config.blockReturnKey = blockReturnKey;
            config.blockReturnBtn = blockReturnBtn;
            return this;
        }

        public Builder setAuthBGImgPath(String imgPath) {
            config.bgImgPath = imgPath;
            return this;
        }

        /**
         * This setter and the others that return without storing anything do nothing in this stub,
         * while the SDK's builder applies their colours, sizes, offsets and hidden flags to the
         * sign-in page.
         */
        public Builder setNavigationBar(int color, UserInterfaceStyle style, boolean hidden) {
            return this;
        }

        public Builder setAuthNavLayout(int color, int height, boolean statusBarFits, boolean hidden) {
            return this;
        }

        public Builder setAuthNavTextView(String text, int color, int size, boolean hidden, String webTitle, int webColor, int webSize) {
            config.navText = text;
            return this;
        }

        public Builder setAuthNavReturnImgView(String imgPath, int width, int height, boolean hidden, int offsetX, int offsetY) {
            config.navReturnImgPath = imgPath;
            return this;
        }

        public Builder setLogoImgView(String imgPath, int width, int height, boolean hidden, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setNumberViewTypeface(Typeface typeface) {
            return this;
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        /**
         * Only imgPath is kept; the unchecked image, size and offsets are ignored here, unlike the
         * SDK.
         */
        public Builder setLogBtnLayout(String imgPath, String uncheckedImgPath, int width, int height, int offsetY, int offsetBottomY, int offsetX) {
            config.logBtnImgPath = imgPath;
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            config.logBtnText = text;
            return this;
        }

        public Builder setLogBtnLoadingView(String imgPath, int width, int height, int offsetRightX) {
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetBottomY, int offsetX, boolean textGravityCenter, int lines) {
            return this;
        }

        /**
         * Only the checked state is kept; the box images, size and offsets are ignored in this
         * stub, unlike the SDK.
         */
        public Builder setPrivacyCheckBox(String uncheckedImgPath, String checkedImgPath, boolean checked, int width, int height, int offsetX, int offsetY) {
            config.privacyChecked = checked;
            return this;
        }

        public Builder setPrivacyUnCheckedToastText(boolean shown, String text) {
            config.privacyToastShown = shown;
            config.privacyToastText = text;
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return this;
        }

        /** Groups of four: prefix, name, url, suffix. */
        public Builder setPrivacyClauseTextStrings(String... clauses) {
            config.privacyClauses = clauses;
            return this;
        }

        public Builder setPrivacyAddFrenchQuotes(boolean add) {
            config.privacyFrenchQuotes = add;
            return this;
        }

        public Builder setOneLoginAuthListener(OneLoginAuthListener listener) {
            config.authListener = listener;
            return this;
        }

        public OneLoginThemeConfig build() {
            return config;
        }
    }
}
