package app.core;

public final class NavigationRedirect extends NamedEvent {
    public final String url;

    public NavigationRedirect(String url) {
        // Throws NullPointerException on a null url before the event is built.
        url.getClass();
        super("NAVIGATION_REDIRECTED", 0);
        this.url = url;
    }
}
