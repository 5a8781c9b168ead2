/*
 * Holds a listener list and a Handler on the main looper. sendEvent may be called from any thread
 * and only queues a Message. The Handler later passes that Message's what, arg1, arg2 and obj to
 * each listener in registration order.
 */
package lib.common.core.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * One app-wide bus: every registered listener hears every event, on the main thread.
 */
public class EventCenter {
    private static EventCenter instance;

    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is walked, so a listener may register or unregister during delivery without a
            // ConcurrentModificationException.
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        }
    };

    public static synchronized EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    public void register(EventListener listener) {
        // Registering the same listener twice keeps one entry, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public void sendEvent(int what, int arg1, int arg2, Object obj) {
        // Returns at once; delivery always happens later on the main thread, even when called from
        // it.
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    public void sendEvent(int what) {
        sendEvent(what, 0, 0, null);
    }

    public void removeMessages(int what) {
        // Drops queued events of that kind that have not been delivered yet.
        handler.removeMessages(what);
    }
}
