/*
 * Contract that turns a URL string into a non-null ImageResult.
 */
package app.image;

import org.jetbrains.annotations.NotNull;

public interface ImageSource {

    @NotNull ImageResult getImage(@NotNull String url);

}
