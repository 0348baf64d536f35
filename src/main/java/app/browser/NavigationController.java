/*
 * Holds the BrowserController that launched a browser, so the launch can reach that controller's
 * timer and overlay flag.
 */
package app.browser;

import org.jetbrains.annotations.NotNull;

public final class NavigationController {

    @NotNull
    public final BrowserController browserController;

    public NavigationController(@NotNull BrowserController browserController) {
        this.browserController = browserController;
    }
}
