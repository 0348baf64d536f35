/*
 * Returns a new WebViewEnvironment on every call.
 */
package app.webview;

public abstract class ResultHolderFactory {

    public static final WebViewEnvironment create() {
        return new WebViewEnvironment();
    }
}
