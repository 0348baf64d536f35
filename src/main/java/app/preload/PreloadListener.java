/*
 * Receives two kinds of preload notice: an instance key removed, and a cache event.
 */
package app.preload;

public interface PreloadListener {

    void notifyInstanceRemoved(String key);

    void notifyCacheEvent(Object params);

}
