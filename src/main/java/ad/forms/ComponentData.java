/*
 * Immutable holder of a UI component's type, orientation and label, returned through the
 * UiComponent getters; the wrapper types in this package delegate to one of these.
 */
package ad.forms;

public final class ComponentData implements UiComponent {

    public final String label;

    public final Orientation2 orientation;

    public final String type;

    public ComponentData(String type, Orientation2 orientation, String label) {
        this.type = type;
        this.orientation = orientation;
        this.label = label;
    }

    @Override
    public final String getLabel() {
        return this.label;
    }

    @Override
    public final Orientation2 getOrientation() {
        return this.orientation;
    }

    @Override
    public final String getType() {
        return this.type;
    }
}
