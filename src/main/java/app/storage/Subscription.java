package app.storage;

/**
 * Handle returned by listener registration; deactivate is its only operation.
 */
public interface Subscription {
    void deactivate();
}
