/*
 * Numeric question: name and title come from the wrapped RequiredInfoTitle, while the hint, the
 * min and max bounds and the invalid-answer message are kept here. RequiredInfoParser fills the
 * bounds, defaulting them to 0 and 199.
 */
package ad.forms;

public final class NumberRequiredInfo implements RequiredInfo {

    public final String hint;

    public final String invalidAnswerMessage;
    public final int max;
    public final int min;

    public final RequiredInfoTitle titledInfo;

    public NumberRequiredInfo(RequiredInfoTitle titledInfo, String hint, int min, int max, String invalidAnswerMessage) {
        this.titledInfo = titledInfo;
        this.hint = hint;
        this.min = min;
        this.max = max;
        this.invalidAnswerMessage = invalidAnswerMessage;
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
