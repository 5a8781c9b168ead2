// Stand-in for the one-tap sign-in SDK's AuthRegisterViewConfig: a view the app adds to the sign-in page.
package com.geetest.onelogin.config;

import android.view.View;

public class AuthRegisterViewConfig {
    private View view;
    private int rootViewId;

    public View getView() {
        return view;
    }

    public static class Builder {
        private final AuthRegisterViewConfig config = new AuthRegisterViewConfig();

        public Builder setView(View view) {
            config.view = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            config.rootViewId = rootViewId;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return config;
        }
    }
}
