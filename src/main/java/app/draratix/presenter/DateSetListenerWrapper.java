/*
 * Forwards date-picker selections to a wrapped listener until the dialog's window detaches.
 * attachToDialog registers a WindowDetachListener that clears the listener field, and from then on
 * onDateSet does nothing.
 */
package app.draratix.presenter;

import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.DatePicker;

public final class DateSetListenerWrapper implements DatePickerDialog.OnDateSetListener {

    /**
     * Public and mutable so WindowDetachListener can set it to null; null means later selections
     * are ignored.
     */
    public DatePickerDialog.OnDateSetListener listener;

    public DateSetListenerWrapper(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public final void attachToDialog(DatePickerDialog dialog) {

        // A null dialog, or one whose getWindow returns null, ends in NullPointerException and no
        // detach listener is registered.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                ViewTreeObserver observer = decor.getViewTreeObserver();
                observer.addOnWindowAttachListener(new WindowDetachListener(this));
                return;
            }
        }

        throw null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // A null view throws NullPointerException, while a null listener, whether cleared or never
        // set, just skips the callback.
        if (view != null) {
            DatePickerDialog.OnDateSetListener listener = this.listener;
            if (listener != null) {
                listener.onDateSet(view, year, month, dayOfMonth);
            }
        } else {
            throw null;
        }
    }
}
