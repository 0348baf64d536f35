/*
 * Creates the rectangular settings-card background with rounded corners and a border. Sizes are
 * converted from dp to pixels, and the colors come from the palette.
 */
package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import theme.ColorPalette;
import util.DensityUtils;

import org.jetbrains.annotations.NotNull;

public abstract class CardStyles {

    @NotNull
    public static final Drawable getCardBackground(@NotNull ColorPalette palette, @NotNull Context context) {
        GradientDrawable card = new GradientDrawable();
        card.setShape(GradientDrawable.RECTANGLE);
        card.setCornerRadius((float) DensityUtils.dpToPx(4, context));
        card.setStroke(DensityUtils.dpToPx(1, context), palette.getTabsBorderColor());
        // The palette's layer color may be null, and in that case the card is filled with white.
        Integer layerBackgroundColor = palette.getLayerBackgroundColor();
        card.setColor(layerBackgroundColor != null ? layerBackgroundColor :  Color.WHITE);
        return (Drawable) card;
    }
}
