/*
 * Application entry point that registers lifecycle callbacks so each newly created activity is
 * handed to the ad mediation settings as the last activity. All other lifecycle events are
 * ignored.
 */
package in.mellavo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import in.mellavo.admon.AdmonMediationSettings;

public class GameApplication extends Application
{
    public static final class AppLifecycleCallbacks implements
            ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity,
                                      Bundle bundle) {
            Log.d("WORDROLL", "Admon setting activity");
            // Each call overwrites the previous value, so mediation sees the most recently created
            // activity. Nothing here clears it when that activity is destroyed.
            AdmonMediationSettings.Companion.setLastActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lin/mellavo/GameApplication;->onCreate()V");
        // The DexBridge hook runs before super.onCreate(). The callbacks are registered
        // afterwards, so every activity created later, including the first, reaches
        // onActivityCreated.
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
            Log.d("WORDROLL","Admon creating callback handler");
            registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
    }
}
