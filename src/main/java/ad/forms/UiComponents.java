/*
 * Holds the two parsed UI settings: the no-ad message style and the user-info form title style.
 */
package ad.forms;

public final class UiComponents {

    public final NoAdComponent noAdComponent;

    public final UserInfoFormTitle userInfoComponent;

    public UiComponents(NoAdComponent noAdComponent, UserInfoFormTitle userInfoComponent) {
        this.noAdComponent = noAdComponent;
        this.userInfoComponent = userInfoComponent;
    }
}
