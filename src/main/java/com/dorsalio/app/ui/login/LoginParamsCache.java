/*
 * Clears the stored user id by writing an empty string under the key LoginManager reads and
 * writes, so the next start-up login sends an empty userId.
 */
package com.dorsalio.app.ui.login;

import lib.common.core.util.PrefsStore;

/**
 * The login parameters kept between starts: the stored user id sent with the next login.
 */
public class LoginParamsCache {
    private static final LoginParamsCache instance = new LoginParamsCache();

    public static LoginParamsCache getInstance() {
        return instance;
    }

    public void clear() {
        PrefsStore.getInstance().putString("user_id_new", "");
    }
}
