package com.dorsalio.app.ui.task.high;

public interface PlatformDownListener {

    void onTaskStateChanged(int state);

    void onTaskMessage(String msg);
}
