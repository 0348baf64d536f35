/*
 * Basic RequiredInfo that holds a title and a name directly; the other RequiredInfo types wrap one
 * and delegate both getters to it.
 */
package ad.forms;

public final class RequiredInfoTitle implements RequiredInfo {
    public final String title;
    public final String name;

    public RequiredInfoTitle(String title, String name) {
        this.title = title;
        this.name = name;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }
}
