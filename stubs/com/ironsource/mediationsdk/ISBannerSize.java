// Stand-in for the ironSource SDK banner sizes.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    /**
     * Only BANNER, LARGE and RECTANGLE presets exist here, unlike ironSource, which also offers a
     * SMART size.
     */
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER", 320, 50);
    public static final ISBannerSize LARGE = new ISBannerSize("LARGE", 320, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize("RECTANGLE", 300, 250);

    private final String description;
    private final int width;
    private final int height;

    public ISBannerSize(int width, int height) {
        this("CUSTOM", width, height);
    }

    private ISBannerSize(String description, int width, int height) {
        this.description = description;
        this.width = width;
        this.height = height;
    }

    public String getDescription() {
        return description;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
