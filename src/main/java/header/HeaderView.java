package header;

import app.lifecycle.PresenterAware;

/**
 * The presenter drives this view and passes colours as ints already parsed from the config
 * strings.
 */
public interface HeaderView extends PresenterAware {
    void hideCloseButton();

    void hideCountDown();

    void hideFinishButton();

    void hideNextButton();

    void hidePageCount();

    void hideProgressSpinner();

    void setBackgroundColor(int i);

    void setCountDown(String str);

    void setMinHeight(int i);

    void setPageCount(int i, int i2);

    void setPageCountState(int i, int i2);

    @Override
    void setPresenter(Object obj);

    void setTitleText(String str);

    /**
     * The argument is the close button colour, already parsed to an int.
     */
    void showCloseButton(int i);

    void showFinishButton(String str, int i, int i2, int i3, int i4);

    void showNextButton(String str, int i, int i2, int i3, int i4);

    void showProgressSpinner();

    void showProgressSpinner(int i);
}
