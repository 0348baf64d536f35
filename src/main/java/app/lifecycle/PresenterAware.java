/*
 * Declares one setter that hands an implementer an untyped presenter object.
 */
package app.lifecycle;

public interface PresenterAware {
    void setPresenter(Object presenter);
}
