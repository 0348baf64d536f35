/*
 * View contract for the header, implemented by WebTrafficHeaderFragment, through which a presenter
 * shows or hides the header's buttons, countdown, page count and spinner, and sets colors and
 * sizes. Colors are passed as ints, already parsed by the caller.
 */
package header;

import app.lifecycle.PresenterAware;

public interface HeaderView extends PresenterAware {
    void hideCloseButton();

    void hideCountDown();

    void hideFinishButton();

    void hideNextButton();

    void hidePageCount();

    void hideProgressSpinner();

    void setBackgroundColor(int color);

    void setCountDown(String text);

    void setMinHeight(int minHeight);

    void setPageCount(int i, int i2);

    void setPageCountState(int pageNumber, int color);

    /**
     * Takes a plain Object; HeaderPresenter passes itself here from its constructor.
     */
    @Override
    void setPresenter(Object presenter);

    void setTitleText(String title);

    void showCloseButton(int color);

    void showFinishButton(String text, int color, int textColor, int minWidth, int minHeight);

    void showNextButton(String str, int i, int i2, int i3, int i4);

    void showProgressSpinner();

    /**
     * The overload with an int lets the caller tint the spinner.
     */
    void showProgressSpinner(int color);
}
