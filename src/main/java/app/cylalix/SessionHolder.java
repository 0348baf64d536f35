package app.cylalix;

import com.iab.omid.library.jungroup.adsession.a_2;
import com.iab.omid.library.jungroup.adsession.k_2;
import com.iab.omid.library.jungroup.adsession.l_2;

/**
 * Keeps the partner given at construction; the session and adSession fields start null and nothing
 * in this class assigns them.
 */
public final class SessionHolder {
    public final k_2 partner;
    public l_2 session;

    public a_2 adSession;

    public SessionHolder(k_2 partner) {
        this.partner = partner;
    }
}
