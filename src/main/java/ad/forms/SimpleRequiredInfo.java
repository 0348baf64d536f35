/*
 * Question with only a title and a name, both read from the wrapped RequiredInfoTitle;
 * RequiredInfoParser builds it in its index-0 branch.
 */
package ad.forms;

public final class SimpleRequiredInfo implements RequiredInfo {

    public final RequiredInfoTitle titledInfo;

    public SimpleRequiredInfo(RequiredInfoTitle titledInfo) {
        this.titledInfo = titledInfo;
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
