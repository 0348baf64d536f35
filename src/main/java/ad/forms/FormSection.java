/*
 * Groups a title and description with a list of SelectOption entries; the list reference is stored
 * as passed, so later changes to it show here.
 */
package ad.forms;

import java.util.ArrayList;

public final class FormSection {

    public final String title;

    public final String description;

    public final ArrayList<SelectOption> options;

    public FormSection(String title, String description, ArrayList<SelectOption> options) {
        this.title = title;
        this.description = description;
        this.options = options;
    }
}
