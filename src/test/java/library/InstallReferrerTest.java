/*
 * Checks that the UTM fields of the install referrer are saved to shared preferences when install
 * tracking is sent. The referrer string is set on a static field of InstallReferrerClient and
 * restored afterwards.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velvinix.Util;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InstallReferrerTest {

    @Test
    public void playReferrerCampaignIsKeptForInstallTracking() {
        Context app = RuntimeEnvironment.getApplication();
        Util.setContext(app);
        InstallReferrer.setInstallConnectionContext(app);
        InstallReferrerClient.installReferrer = "utm_source=ads&utm_medium=cpc&utm_campaign=spring%20sale";
        try {
            InstallReferrer.sendInstallTimeStampTracking();
            // Runs any work the call posted to the main thread before the preferences are read.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored even when the call fails, so later tests see the organic referrer.
            InstallReferrerClient.installReferrer = "utm_source=google-play&utm_medium=organic";
        }

        SharedPreferences prefs = app.getSharedPreferences("wordBingoPrefs", 0);
        assertEquals("ads", prefs.getString("utm_source", null));
        assertEquals("cpc", prefs.getString("utm_medium", null));
        // The "%20" in the referrer is decoded to a space.
        assertEquals("spring sale", prefs.getString("utm_campaign", null));
    }
}
