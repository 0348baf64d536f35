package app.core;

public abstract class NamedEvent {
    public final String name;

    public NamedEvent(String str) {
        this.name = str;
    }

    /**
     * The int argument is ignored; only the name is stored.
     */
    public NamedEvent(String str, int i) {
        this(str);
    }
}
