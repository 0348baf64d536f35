/*
 * Click listener for JavaScript dialog buttons that holds the page's JsResult and a which code
 * choosing the handler. 0 confirms and 1 cancels through OfferWebView; 2 and 3 go to R9.b and
 * R9.c, and any other value goes to R9.a.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.inmobi.media.R9;

public final class JsResultClickHandler implements DialogInterface.OnClickListener {

    public final int which;
    public final JsResult result;

    public JsResultClickHandler(JsResult result, int which) {
        this.which = which;
        this.result = result;
    }

    /**
     * id is the button the user pressed. It is separate from the stored which, which only selects
     * the route.
     */
    @Override
    public final void onClick(DialogInterface dialog, int id) {

        int which = this.which;
        JsResult result = this.result;
        switch (which) {
            case 0:
                OfferWebView.confirmJsDialog(result, dialog, id);
                break;
            case 1:
                OfferWebView.cancelJsDialog(result, dialog, id);
                break;
            case 2:
                R9.b(result, dialog, id);
                break;
            case 3:
                R9.c(result, dialog, id);
                break;
            default:
                R9.a(result, dialog, id);
                break;
        }
    }
}
