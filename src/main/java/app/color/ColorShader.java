/*
 * Derives color variants from hex strings: generateShadedColor returns the input color plus three
 * shades blended toward white at 80%, 16% and 2% of the color, and lightenColor adds a fixed
 * amount to each channel.
 */
package app.color;

import com.usercentrics.sdk.ui.color.UsercentricsShadedColor;

import org.jetbrains.annotations.NotNull;

public final class ColorShader {

    public static final ColorShader instance = new ColorShader();

    public static final Color2 WHITE = new Color2(255, 255, 255);

    @NotNull
    public final UsercentricsShadedColor generateShadedColor(@NotNull String color) {
        Color2 rgb = Color2.Companion.fromHex(color);

        return new UsercentricsShadedColor(
                rgb.toHex(),
                shade(rgb, 0.80),
                shade(rgb, 0.16),
                shade(rgb, 0.02)
        );
    }

    @NotNull
    public final String lightenColor(@NotNull String color, double percent) {
        Color2 rgb = Color2.Companion.fromHex(color);

        // Each channel rises by 255 * percent, is capped at 255, then truncated; with percent 0.1
        // a red of 100 becomes 125 and 240 becomes 255.
        double r = Math.min(255.0, ((double) rgb.getRed()) + (255 * percent));
        double g = Math.min(255.0, ((double) rgb.getGreen()) + (255 * percent));
        double b = Math.min(255.0, ((double) rgb.getBlue()) + (255 * percent));

        return new Color2((int) r, (int) g, (int) b).toHex();
    }

    // Mixes the color with white; percent is the weight of the color itself.
    public static String shade(Color2 rgb, double percent) {
        // The expression reduces to percent, so weight equals percent; percent 0.5 on a red of 100
        // gives floor(255 * 0.5 + 100 * 0.5) = 177.
        double weight = (percent * 2 - 1 + 1) / 2.0;
        double whiteWeight = 1 - weight;

        double r = Math.floor(WHITE.getRed() * whiteWeight + rgb.getRed() * weight);
        double b = Math.floor(WHITE.getBlue() * whiteWeight + rgb.getBlue() * weight);
        double g = Math.floor(WHITE.getGreen() * whiteWeight + rgb.getGreen() * weight);

        return new Color2((int) r, (int) g, (int) b).toHex();
    }
}
