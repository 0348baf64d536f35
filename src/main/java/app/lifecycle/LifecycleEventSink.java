/*
 * Declares one callback that receives a lifecycle event name as a string.
 */
package app.lifecycle;

public interface LifecycleEventSink {
    void dispatchLifecycleEvent(String eventName);
}
