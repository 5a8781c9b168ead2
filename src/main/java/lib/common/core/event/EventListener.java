/*
 * Receives EventCenter events on the main thread, carrying the fields of the sent Message.
 */
package lib.common.core.event;

public interface EventListener {
    void onEvent(int what, int arg1, int arg2, Object obj);
}
