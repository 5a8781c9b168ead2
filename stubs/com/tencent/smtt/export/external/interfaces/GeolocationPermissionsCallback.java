// Stand-in for the X5 web engine's GeolocationPermissionsCallback: android.webkit's callback under X5's name.
package com.tencent.smtt.export.external.interfaces;

import android.webkit.GeolocationPermissions;

public interface GeolocationPermissionsCallback extends GeolocationPermissions.Callback {
}
