/*
 * Checks Google Play for an app update and restarts the app, reporting outcomes through the
 * SafeModeCallback set by initialiseCallbacks. Callbacks are read with safe calls, so events
 * raised before initialiseCallbacks are dropped. An update check ends in onUpdateAvailable or
 * onNoUpdateAvailable, whether it succeeds, fails asynchronously or throws. restartApp signals
 * onTriggerPause, then after two seconds on the main thread starts a fresh task and exits the
 * process.
 */
package co.mellavo.crux_sdk_android.safemode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

import co.mellavo.crux_sdk_android.utils.UtilLogger

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability

class SafeModePlugin {


    companion object {
        private val Log = UtilLogger()
    }

    private var callbacks: SafeModeCallback? = null;

    fun checkForUpdates(context:Context ) {

        try {
            val appUpdateManager = AppUpdateManagerFactory.create(context)

            val appUpdateInfoTask = appUpdateManager.appUpdateInfo

            //Add listener for success and failure
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    callbacks?.onUpdateAvailable()
                } else {
                    callbacks?.onNoUpdateAvailable()
                }
            }

            // A failed lookup is treated like no update, so callers still get an answer.
            appUpdateInfoTask.addOnFailureListener { e: Exception? ->
                callbacks?.onNoUpdateAvailable()
            }
        } catch (e: java.lang.Exception) {
            // Covers errors thrown while creating the manager or registering listeners, before any
            // task result.
            callbacks?.onNoUpdateAvailable()
            Log.debug(
                "crux",
                "Crux Update check flow in catch: ${e.message}"
            );
        }
    }




    fun initialiseCallbacks(cbs: SafeModeCallback) {
        callbacks = cbs
    }



    fun  restartApp(context: Context, act: Activity) {
        try {
            val packageManager: PackageManager = context.getPackageManager()
            val intent: Intent? = packageManager.getLaunchIntentForPackage(context.getPackageName())
            // Without a launch intent for this package nothing happens, not even onTriggerPause.
            if (intent != null) {
                 callbacks?.onTriggerPause()
                val mainLooper = Looper.getMainLooper()
                val mPendingintent = intent
                // Runs 2000 ms later on the main looper: makeRestartActivityTask clears the
                // existing task before starting the launcher activity, then exit(2) ends the old
                // process.
                Handler(mainLooper).postDelayed(Runnable { //Restart app
                    context.startActivity(Intent.makeRestartActivityTask(mPendingintent.getComponent()))
                    //Kill old app
                    Runtime.getRuntime().exit(2)
                }, 2000)
            }
        } catch (e: Exception) {
            Log.debug(
                "crux",
                "Crux RestartApp flow in catch:" + e.message
            )
            e.printStackTrace()
        }
    }


}
