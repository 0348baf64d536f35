package app.consent3;

import org.jetbrains.annotations.NotNull;

import uisettings.LayoutVariant;

/**
 * Chooses a banner layout by the LayoutVariant's ordinal: 0 gives the shared sheet layout, 1 the
 * shared full layout, 2 a new popup at the bottom and 3 a new popup in the center; any other
 * ordinal takes the a0.a() fallback and returns null.
 */
public abstract class LayoutMapper {
    @NotNull
    public static final BannerLayout toUsercentricsLayout(@NotNull LayoutVariant layout) {
        int ordinal = layout.ordinal();
        if (ordinal == 0) {
            return SheetLayout.INSTANCE;
        }
        if (ordinal == 1) {
            return FullLayout.INSTANCE;
        }
        if (ordinal == 2) {
            return new BannerLayout.Popup(PopupPosition.BOTTOM, null, null, 6, null);
        }
        if (ordinal != 3) {
            com.tapjoy.internal.a0.a();
            return null; // Should never be reached
        }
        return new BannerLayout.Popup(PopupPosition.CENTER, null, null, 6, null);
    }
}
