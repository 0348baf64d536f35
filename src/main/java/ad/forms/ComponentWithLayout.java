/*
 * Pairs a ComponentData with a header layout and a footer style. Every UiComponent getter reads
 * from the wrapped component, so that component must be non-null before any getter runs. The
 * layout and style are only stored.
 */
package ad.forms;

import footer.FooterConfig;
import header.WebTrafficHeader;

public final class ComponentWithLayout implements UiComponent {

    public final WebTrafficHeader layout;

    public final FooterConfig style;

    public final ComponentData component;

    public ComponentWithLayout(ComponentData component, WebTrafficHeader layout, FooterConfig style) {
        this.layout = layout;
        this.style = style;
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
