/*
 * Turns the four Ignite app update broadcasts into analytics: onReceive matches the intent action
 * and calls a static handler that writes a debug log and sends an immediate ignite_auto_update
 * counter. A successful update also asks GameSpecific to send its build update notification with
 * the receiving context.
 */
package in.mellavo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.mellavo.GameSpecific;

import library.Track;

public class PSDTAutoUpdateReceiver extends BroadcastReceiver {
    /**
     * The four handlers differ only in log text and two counter fields: scheduling events use
     * ignite_job_scheduler with ignite_scheduled or ignite_cancelled, execution events use
     * ignite_job_executor with success or failed.
     */
    public static void appUpdateFailed() {
        Log.d("WORDROLL", "Ignite App Update Failed");
        Track.trackCounterImmediate("ignite_auto_update", "", "", "ignite_job_executor", "failed", "", "", "", "");
    }

    public static void appUpdateJobCancelled() {
        Log.d("WORDROLL", "Ignite App Update Job Cancelled");
        Track.trackCounterImmediate("ignite_auto_update", "", "", "ignite_job_scheduler", "ignite_cancelled", "", "", "", "");
    }

    public static void appUpdateJobScheduled() {
        Log.d("WORDROLL", "Ignite App Update Job Scheduled");
        Track.trackCounterImmediate("ignite_auto_update", "", "", "ignite_job_scheduler", "ignite_scheduled", "", "", "", "");
    }

    public static void appUpdateSuccess() {
        Log.d("WORDROLL", "Ignite App Update Success");
        Track.trackCounterImmediate("ignite_auto_update", "", "", "ignite_job_executor", "success", "", "", "", "");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WORDROLL", "Ignite PSDTAutoUpdateReceiver onReceive: " + intent.getAction());
        String action = intent.getAction();
        // Any other action returns without sending a counter.
        switch (action) {
            case "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED":
                appUpdateJobScheduled();
                return;
            case "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED":
                appUpdateJobCancelled();
                return;
            case "com.welsavel.ignite.ACTION_APP_UPDATE_FAILED":
                appUpdateFailed();
                return;
            case "com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS":
                appUpdateSuccess();
                // Runs only after the success counter has been sent.
                GameSpecific.SendBuildUpdateNotification(context);
                return;
            default:
                return;
        }
    }
}
