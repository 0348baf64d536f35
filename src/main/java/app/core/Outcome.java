/*
 * Abstract base whose int constructor ignores its argument and delegates.
 */
package app.core;

public abstract class Outcome {
    public Outcome() {}

    public Outcome(int i) {
        this();
    }
}
