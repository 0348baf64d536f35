/*
 * Common accessors for a required-information question: its name and its title.
 */
package ad.forms;

public interface RequiredInfo {
    String getName();

    String getTitle();
}
