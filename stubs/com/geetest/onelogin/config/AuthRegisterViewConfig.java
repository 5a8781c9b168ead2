// Stand-in for the one-tap sign-in SDK's AuthRegisterViewConfig: a view the app adds to the sign-in page.
package com.geetest.onelogin.config;

import android.view.View;

public class AuthRegisterViewConfig {
    private View view;

    public View getView() {
        return view;
    }

    public static class Builder {
        private final AuthRegisterViewConfig config = new AuthRegisterViewConfig();

        public Builder setView(View view) {
            config.view = view;
            return this;
        }

        /** Accepted: this stand-in places the view in its own page. */
        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return config;
        }
    }
}
