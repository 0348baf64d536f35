// Stand-in for AppLovin MAX's full-screen ad activity: with AppLovinSdk.holdFullscreenAds set, a shown MAX ad stays
// on screen in this activity until the activity is finished (closed by the user or by the app), and is hidden then.
package com.applovin.adview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class AppLovinFullscreenActivity extends Activity {
    /** What closing the ad on screen reports (its listener's hidden call); null when no ad is on screen. */
    private static Runnable onClosed;

    /** Opens the ad's screen over the host activity; closing it runs closed on the main looper. */
    public static void open(Activity host, Runnable closed) {
        onClosed = closed;
        host.startActivity(new Intent(host, AppLovinFullscreenActivity.class));
    }

    @Override
    public void finish() {
        super.finish();
        Runnable closed = onClosed;
        onClosed = null;
        if (closed != null) new Handler(Looper.getMainLooper()).post(closed);
    }
}
