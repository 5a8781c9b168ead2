/*
 * Holds HTTP settings built once through its Builder and passed to HttpUtil.init; the fields are
 * final, so a change means building a new config.
 */
package lib.common.core.http.model;

import android.content.Context;

public class RequestConfig {

    public final Context context;
    public final String loginUrl;
    public final int retryCount;

    private RequestConfig(Builder builder) {
        context = builder.context;
        loginUrl = builder.loginUrl;
        retryCount = builder.retryCount;
    }

    public static class Builder {
        private final Context context;
        private String loginUrl;
        /**
         * retryCount stays 0, and loginUrl null, when their setters are not called.
         */
        private int retryCount;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLoginUrl(String loginUrl) {
            this.loginUrl = loginUrl;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * The builder's values are copied into the new config, so later setter calls on the
         * builder do not change it.
         */
        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
