/*
 * Serializable accessors for a component's label, orientation and type.
 */
package ad.forms;

import java.io.Serializable;

public interface UiComponent extends Serializable {
    String getLabel();

    Orientation2 getOrientation();

    String getType();
}
