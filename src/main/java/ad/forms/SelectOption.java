/*
 * One selectable choice, pairing the "Label" and "Value" strings that RequiredInfoParser reads.
 */
package ad.forms;

public final class SelectOption {

    public final String label;

    public final String value;

    public SelectOption(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
