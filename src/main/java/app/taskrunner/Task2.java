package app.taskrunner;

/**
 * A unit of work that produces a result.
 */
public interface Task2 {

    /**
     * Null is a valid result and reaches the callback unchanged.
     */
    Object run();
}
