/*
 * Settings for NetworkManager.init, built through its Builder; the fields are final once built.
 */
package lib.common.core.network.config;

import android.content.Context;

public class NetworkConfig {
    public final Context context;
    public final String cacheDir;

    private NetworkConfig(Builder builder) {
        context = builder.context;
        cacheDir = builder.cacheDir;
    }

    public static class Builder {
        private final Context context;
        /**
         * Stays null unless set, and NetworkManager then creates no folder.
         */
        private String cacheDir;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public NetworkConfig build() {
            return new NetworkConfig(this);
        }
    }
}
