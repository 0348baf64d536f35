/*
 * Graph request callback that passes the stored list and the response to one of two report
 * handlers, chosen by a type code fixed at construction.
 */
package app.graph;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.anrreport.ANRHandler;
import com.facebook.internal.instrument.crashreport.CrashHandler;

import java.util.List;

public final class ReportCallback implements GraphRequest.Callback {
    public final List callBack;
    public final int callBackType;

    public ReportCallback(List list, int type) {
        this.callBackType = type;
        this.callBack = list;
    }

    @Override
    public final void onCompleted(GraphResponse graphResponse) {
        switch (this.callBackType) {
            case 0:
                CrashHandler.Companion.a(this.callBack, graphResponse);
                return;
            // Any type other than 0, including negatives, goes to ANRHandler.
            default:
                ANRHandler.b(this.callBack, graphResponse);
                return;
        }
    }
}
