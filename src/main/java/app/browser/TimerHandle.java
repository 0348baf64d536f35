/*
 * Launch-outcome listener whose callbacks all default to doing nothing.
 */
package app.browser;

public interface TimerHandle {

    default void onPresented() {

    }

    default void onClosed() {

    }

    default void onCompleted() {

    }
}
