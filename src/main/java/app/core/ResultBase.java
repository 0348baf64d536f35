/*
 * Result base shared by Success and Failure; the int argument is ignored.
 */
package app.core;

public abstract class ResultBase {
    public ResultBase() {}

    public ResultBase(int i) {
        this();
    }
}
