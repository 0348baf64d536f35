/*
 * Single-choice question: name and title come from the wrapped RequiredInfoTitle and the choices
 * from the options list. That list is empty when the JSON has no "Values" array.
 */
package ad.forms;

import java.util.ArrayList;

public final class SingleSelectRequiredInfo implements RequiredInfo {

    public final ArrayList<SelectOption> options;

    public final RequiredInfoTitle titledInfo;

    public SingleSelectRequiredInfo(RequiredInfoTitle titledInfo, ArrayList<SelectOption> options) {
        this.titledInfo = titledInfo;
        this.options = options;
    }

    @Override
    public final String getName() {
        return this.titledInfo.getName();
    }

    @Override
    public final String getTitle() {
        return this.titledInfo.getTitle();
    }
}
