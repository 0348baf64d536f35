/*
 * Immutable settings row model with a label, a value, an aria label and a no-argument callback
 * named onCopyControllerId, which whatever renders the row can invoke. All four are required and
 * fixed at construction.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class ServiceItem extends SectionModel {

    public final String label;
    public final String value;
    public final String ariaLabel;
    /**
     * Function0<Unit> is Kotlin's zero-argument function type, so the callback takes no input and
     * returns no useful value.
     */
    public final Function0<Unit> onCopyControllerId;

    public ServiceItem(@NotNull String label, @NotNull String value, @NotNull String ariaLabel, @NotNull Function0<Unit> onCopyControllerId) {
        super(null);
        this.label = label;
        this.value = value;
        this.ariaLabel = ariaLabel;
        this.onCopyControllerId = onCopyControllerId;
    }

    public @NotNull String getLabel() {
        return this.label;
    }

    public @NotNull String getValue() {
        return this.value;
    }

    public @NotNull String getAriaLabel() {
        return this.ariaLabel;
    }

    public @NotNull Function0<Unit> getOnCopyControllerId() {
        return this.onCopyControllerId;
    }
}
