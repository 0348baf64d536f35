/*
 * Saves a UI variant, hands it back once, and reports whether a UI module can be found.
 */
package consent.ui3;

import app.consent.model.UiVariant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UiVariantStore {
    void storeVariant(@NotNull UiVariant variant);

    @Nullable
    UiVariant popStoredVariant();

    boolean isModulePresent();
}
