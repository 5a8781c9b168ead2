/*
 * Plain data holder for one app's id, name, icon, APK URL, package and file identity values.
 */
package com.dorsalio.app.model;

import java.util.List;

public class tagGameTaskDetaileInfo {
    public String appId;
    public String appName;
    public String appIcon;
    public String apkUrl;
    public String appPackage;
    public List<String> fileUniqueVal;
}
