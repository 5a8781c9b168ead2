/*
 * Shows toasts with the application context from AppContext; show must be called on a thread with
 * a Looper, usually the main one.
 */
package lib.common.core.toast;

import android.widget.Toast;

import com.fc.tjlib.base.AppContext;

public class ToastManager {
    private static ToastManager instance;

    public static synchronized ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public void show(String msg, int duration) {
        Toast.makeText(AppContext.get(), msg, duration).show();
    }
}
