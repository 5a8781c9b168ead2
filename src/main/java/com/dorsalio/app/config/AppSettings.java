/*
 * Looks up the one-tap login app id under the meta-data key ONELOGIN_APP_ID on every call.
 */
package com.dorsalio.app.config;

import lib.common.core.app.MetaDataUtils;

public class AppSettings {

    public static String getOneLoginAppId() {
        return MetaDataUtils.getMetaData("ONELOGIN_APP_ID");
    }
}
