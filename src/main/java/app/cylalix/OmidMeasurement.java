/*
 * Runs an Open Measurement ad session over a WebView, configured from a JSON string. startSession
 * reads forVideo and optional customData, checks the inputs, builds the session configuration and
 * context, stores the new session in adSession and then calls a(view) and b() on it.
 * removeObstruction later uses that same adSession to drop a registered entry for a given view,
 * and does nothing before a session exists.
 */
package app.cylalix;

import android.view.View;
import android.webkit.WebView;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.iab.omid.library.jungroup.adsession.c_2;
import com.iab.omid.library.jungroup.adsession.d_2;
import com.iab.omid.library.jungroup.adsession.f_2;
import com.iab.omid.library.jungroup.adsession.j_2;
import com.iab.omid.library.jungroup.adsession.k_2;
import com.iab.omid.library.jungroup.adsession.l_2;
import com.iab.omid.library.jungroup.utils.i_2;

import java.util.Iterator;

import app.core.JsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public final class OmidMeasurement {
    public final k_2 partner;
    public final String configJson;
    public l_2 adSession;

    public OmidMeasurement(k_2 partner, String configJson) {
        this.partner = partner;
        this.configJson = configJson;
    }

    public final void startSession(WebView view) throws JSONException {
        JSONObject json = new JSONObject(configJson);
        // getBoolean throws JSONException when forVideo is missing or not a boolean, so a bad
        // config aborts before any session is created.
        boolean isVideo = json.getBoolean("forVideo");
        String customData = JsonUtils2.optStringOrNull(json, "customData");

        j_2 mediaEventsOwner = j_2.NONE;
        // Video sessions give media events to JavaScript; otherwise the owner stays NONE.
        if (isVideo) {
            mediaEventsOwner = j_2.JAVASCRIPT;
        }

        d_2 contentUrl;
        c_2 adSessionConfiguration;

        try {
            k_2 sessionPartner = partner;
            i_2.a("Partner is null", sessionPartner);
            i_2.a("WebView is null", view);
            // Example: customData of 256 characters passes, while 257 throws and is caught below.
            if (customData != null && customData.length() > 256) {
                throw new IllegalArgumentException("CustomReferenceData is greater than 256 characters");
            }
            contentUrl = new d_2(sessionPartner, view, null, customData);
            // Only the last argument depends on forVideo; the other three are fixed.
            adSessionConfiguration = c_2.a(f_2.DEFINED_BY_JAVASCRIPT,
                    com.iab.omid.library.jungroup.adsession.i_2.DEFINED_BY_JAVASCRIPT, j_2.JAVASCRIPT, mediaEventsOwner);
            if (!com.iab.omid.library.jungroup.a_2.a.a) {
                // This IllegalStateException is not caught by the handler below, so it propagates
                // out of startSession to the caller.
                throw new IllegalStateException("Method called before OM SDK activation");
            }
            adSession = new l_2(adSessionConfiguration, contentUrl);

        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is logged here; adSession then keeps its earlier
            // value, null on a first call or the session from a previous call.
            String errorMessage = "Error creating or configuring open measurement ad session: " + e.getLocalizedMessage();
            DraraTixLog.e(errorMessage);
        }

        l_2 omidAdSessionDeferred = adSession;
        // Both calls are skipped when no session was ever created.
        if (omidAdSessionDeferred != null) {
            omidAdSessionDeferred.a(view);
        }

        l_2 omidAdSessionDeferred2 = adSession;
        if (omidAdSessionDeferred2 != null) {
            omidAdSessionDeferred2.b();
        }
    }

    public final void removeObstruction(View view) {
        try {
            l_2 omidAdSessionDeferred = adSession;
            // Runs only when a session exists and its g flag is false.
            if (omidAdSessionDeferred != null && !omidAdSessionDeferred.g) {
                int unused = l_2.k;
                // Removes the first registered obstruction that wraps this view
                com.iab.omid.library.jungroup.internal.f_2 findFriendlyObstruction = null;
                for (Iterator it = omidAdSessionDeferred.c.iterator(); it.hasNext(); ) {
                    com.iab.omid.library.jungroup.internal.f_2 next = (com.iab.omid.library.jungroup.internal.f_2) it.next();
                    // Matches by reference identity, and the break means at most one entry is
                    // removed even if the view was registered more than once.
                    if (next.a.get() == view) {
                        findFriendlyObstruction = next;
                        break;
                    }
                }
                if (findFriendlyObstruction != null) {
                    omidAdSessionDeferred.c.remove(findFriendlyObstruction);
                }
            }
        } catch (IllegalArgumentException e) {
            String errorMessage = "Error removing registered obstruction with error msg - " + e.getLocalizedMessage();
            DraraTixLog.e(errorMessage);
        }
    }
}
