package app.core;

public final class NavigationRedirect extends NamedEvent {
    public final String url;

    public NavigationRedirect(String url) {
        super("NAVIGATION_REDIRECTED", 0);
        // Throws NullPointerException on a null url before the url is stored.
        url.getClass();
        this.url = url;
    }
}
