// Stand-in for the X5 web engine's CookieManager: hands every call to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

/**
 * Offers only three calls, all sent to android.webkit; X5's CookieManager also offers setCookie
 * and getCookie.
 */
public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        android.webkit.CookieManager.getInstance().removeSessionCookies(callback);
    }

    @SuppressWarnings("deprecation")
    public void removeAllCookie() {
        android.webkit.CookieManager.getInstance().removeAllCookie();
    }

    public void flush() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
