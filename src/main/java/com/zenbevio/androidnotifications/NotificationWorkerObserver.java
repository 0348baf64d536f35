/*
 * Reports the outcome of a notification work request to Crashlytics. Observer subscribes to the
 * request's WorkInfo LiveData. On a FAILED update it logs the input string and the exception text
 * stored by NotificationBackgroundWorker, and on a SUCCEEDED update it logs a fixed message.
 */
package com.zenbevio.androidnotifications;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import velvinix.Util;

public class NotificationWorkerObserver {
    /**
     * Watches one request until it finishes, with ProcessLifecycleOwner as the owner,
     * and reports its outcome to Crashlytics.
     */
    public static void Observer(OneTimeWorkRequest myRequest, Context context){
        // The process lifecycle owner is never destroyed, so the subscription lasts until it is
        // removed below.
        LifecycleOwner lifecycleOwner = ProcessLifecycleOwner.get();

        LiveData<WorkInfo> liveData = WorkManager.getInstance(context).getWorkInfoByIdLiveData(myRequest.getId());

        liveData.observe(lifecycleOwner, info -> {
            if(info != null){
                if (info.getState().isFinished()) {
                    // Removing the observers does not stop this callback, so the switch still
                    // reports the terminal state once.
                    liveData.removeObservers(lifecycleOwner);
                }
                // ENQUEUED, RUNNING, BLOCKED and CANCELLED match no case and log nothing;
                // CANCELLED still ends the observation above.
                switch (info.getState()){
                    case FAILED: {
                        Data outputData = info.getOutputData();
                        String inputDataString = outputData.getString("inputData");
                        String exceptionString = outputData.getString("exception");

                        FirebaseCrashlytics.getInstance().log(inputDataString);

                        // The message keeps the worker's original class name and text, but this
                        // new exception's stack trace points to this callback.
                        Exception ex = new Exception(exceptionString);
                        Util.LogException(ex);

                        break;
                    }

                    case SUCCEEDED:{
                        FirebaseCrashlytics.getInstance().log("Successfully shown local notif..");
                        break;
                    }
                }
            }
        });
    }
}
