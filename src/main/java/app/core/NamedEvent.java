/*
 * Base for events carrying a name; the int constructor ignores its argument.
 */
package app.core;

public abstract class NamedEvent {
    public final String name;

    public NamedEvent(String name) {
        this.name = name;
    }

    public NamedEvent(String name, int i) {
        this(name);
    }
}
