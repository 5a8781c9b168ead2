/*
 * Callback contract: pick a picture by index, or show a demo picture by URL.
 */
package com.dorsalio.app.ui.task.high;

public interface PlatformDownListener {

    void pickPic(int index);

    void showDemoPic(String url);
}
