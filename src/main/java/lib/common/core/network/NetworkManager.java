/*
 * Keeps the context that NetworkUtils reads and creates the configured cache folder when one is
 * given; init must run before NetworkUtils is used.
 */
package lib.common.core.network;

import android.content.Context;

import java.io.File;

import lib.common.core.network.config.NetworkConfig;

public class NetworkManager {
    static Context context;

    public static void init(NetworkConfig config) {
        context = config.context;
        if (config.cacheDir != null) {
            new File(config.cacheDir).mkdirs();
        }
    }
}
