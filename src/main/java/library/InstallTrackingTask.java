/*
 * Timer task that reports an install: it labels the install by whether the installer check passes,
 * sends an install counter with the UTM source, medium and content plus the click and
 * install-begin times, then a second counter with the referrer values given to the constructor.
 * Only after both calls return does it set INSTALL_REF_TRACKING_SENT in shared preferences; any
 * exception skips the flag and is logged instead.
 */
package library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimerTask;

import velvinix.Util;

public final class InstallTrackingTask extends TimerTask {

    public final String referrerCampaign;
    public final String referrerSource;
    public final String referrerMedium;
    public final String referrerContent;
    public final String referrerTerm;

    public InstallTrackingTask(String pCampaign, String pSource, String pMedium, String pContent, String pTerm) {
        super();
        referrerCampaign = pCampaign;
        referrerSource = pSource;
        referrerMedium = pMedium;
        referrerContent = pContent;
        referrerTerm = pTerm;
    }

    @Override
    public void run() {
        try {
            // Sets the user and the tracking context first, since both counters below are sent
            // through Track.
            InstallReferrer.setUser(User.get());
            Track.setContext(InstallReferrer.context);

            // Source is installed by Google Play or something else
            String source;

            if (InstallReferrer.verifyInstallerId(InstallReferrer.context)) {
                source = "playstore_dl";
            } else {
                source = "unknown_dl";
            }

            // Joins the two timestamps with an underscore, so 120 and 180 give "120_180".
            String clickTS = InstallReferrer.getReferrerClickTimestampSeconds() + "_" + InstallReferrer.getInstallBeginTimestampSeconds();
            Track.trackCounterImmediate("install", InstallReferrer.getUtmSource(), InstallReferrer.getUtmMedium(), source, InstallReferrer.getUtmContent(), referrerCampaign, clickTS, "0", "");

            Track.trackCounterImmediate("fb_amm", InstallReferrer.getUtmSource(), referrerCampaign, referrerSource, referrerMedium, referrerContent, referrerTerm, "0", "");

            SharedPreferences settings = InstallReferrer.context.getSharedPreferences("wordBingoPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("INSTALL_REF_TRACKING_SENT", true);
            // apply writes in the background; the flag is reached only when both counters were
            // sent without an exception.
            editor.apply();
        } catch (Exception e) {
            Util.LogException(e);
        }
    }
}
