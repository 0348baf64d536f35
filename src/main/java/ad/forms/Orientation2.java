/*
 * The constructor drops its string argument, so each constant carries only its name and ordinal.
 */
package ad.forms;

public enum Orientation2 {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    ANY("");

    Orientation2(String value) {
    }
}
