/*
 * Keeps a pending UI variant in preference storage under one key and works out whether either
 * predefined UI flag class can be found. A stored variant is read once: popStoredVariant clears
 * the key whenever it returns a value, so a second call returns null until storeVariant writes
 * again.
 */
package consent.ui3;

import app.consent.model.UiVariant;
import app.consent3.PlatformUtils;
import app.reflect.ClassLocator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import storage.PreferenceKey;
import storage.PreferenceStorage;

import util.Strings;

public final class PreferenceVariantStore implements UiVariantStore {
    public final PreferenceStorage preferences;
    public final ClassLocator moduleLocator;

    public PreferenceVariantStore(@NotNull ClassLocator moduleLocator, @NotNull PreferenceStorage preferences) {
        this.moduleLocator = moduleLocator;
        this.preferences = preferences;
    }

    @Override
    public void storeVariant(@NotNull UiVariant variant) {
        // Saving the variant's name() pairs with the valueOf call in popStoredVariant.
        this.preferences.put(PreferenceKey.UI_VARIANT.getText(), variant.name());
    }

    @Override
    @Nullable
    public UiVariant popStoredVariant() {
        String stored = this.preferences.getString(PreferenceKey.UI_VARIANT.getText(), null);
        // A missing key yields null at once without calling Strings.emptyToNull.
        String value = stored != null ? Strings.emptyToNull(stored) : null;
        if (value != null) {
            // The key is deleted before the value is parsed, so it is gone even if valueOf rejects
            // the stored name.
            this.preferences.deleteKey(PreferenceKey.UI_VARIANT.getText());
            return UiVariant.valueOf(value);
        }
        return null;
    }

    @Override
    public boolean isModulePresent() {
        // The TV flag class is looked up only when the first lookup finds nothing.
        return this.moduleLocator.locate(PlatformUtils.getPredefinedUIFlagClassName()) ||
                this.moduleLocator.locate(PlatformUtils.getPredefinedUITVFlagClassName());
    }
}
