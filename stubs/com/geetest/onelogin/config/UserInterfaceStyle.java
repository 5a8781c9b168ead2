// Stand-in for the one-tap sign-in SDK's UserInterfaceStyle.
package com.geetest.onelogin.config;

public enum UserInterfaceStyle {
    UNSPECIFIED
}
