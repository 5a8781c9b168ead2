/*
 * Gives the current wall-clock time in milliseconds since the epoch.
 */
package com.dorsalio.app.utils;

public class TimeUtils {

    public static long now() {
        return System.currentTimeMillis();
    }
}
