/*
 * Adds no data of its own: each UiComponent getter reads from the wrapped ComponentData, which
 * must not be null when a getter runs.
 */
package ad.forms;

public final class ComponentWrapper implements UiComponent {

    public final ComponentData component;

    public ComponentWrapper(ComponentData component) {
        this.component = component;
    }

    @Override
    public final String getLabel() {
        return this.component.getLabel();
    }

    @Override
    public final Orientation2 getOrientation() {
        return this.component.getOrientation();
    }

    @Override
    public final String getType() {
        return this.component.getType();
    }
}
