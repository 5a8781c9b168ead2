/*
 * Shared string constants for preference keys and one app id key. AgreementDialog reads and writes
 * the agreement flag under KEY_AGREEMENT_AGREED.
 */
package com.dorsalio.app.config;

public class AppConstants {
    public static final String WX_APP_ID = "wx_app_id";
    public static final String MONITOR_CACHE_KEY = "monitor_cache";
    public static final String KEY_AGREEMENT_AGREED = "agreement_agreed";
    public static final String KEY_EXIT_COUNT = "exit_count";
    public static final String PREF_KEEP_ALIVE = "keep_alive";
    public static final String PREF_PUSH_MD5 = "push_md5";
}
