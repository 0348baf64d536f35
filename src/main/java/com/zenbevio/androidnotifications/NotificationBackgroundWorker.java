/*
 * Runs a notification send as background work. doWork reads the "inputData" string, checks the
 * application context and passes both to ShowLocalNotif, which points PSUnityNotificationManager
 * at that context before sending. Both failure paths go through MarkBackgroundTaskAsFailure, so
 * every failure result carries the same two output keys.
 */
package com.zenbevio.androidnotifications;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Worker that hands its "inputData" string to PSUnityNotificationManager.sendNotifications as the
 * intent's data. Any failure returns the input string and exception text as output data so that
 * NotificationWorkerObserver can report them.
 */
public class NotificationBackgroundWorker extends Worker
{
    private static final String TAG = "NotificationBackgroundWorker";

    public NotificationBackgroundWorker(@NonNull Context context,@NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        // Yields null when the request was enqueued without an "inputData" entry; that null is
        // forwarded unchanged to the intent extra and to any failure data.
        String inputDataString = getInputData().getString("inputData");

        Context context = getApplicationContext();

        if(context == null){
            Exception ex = new Exception(TAG + " context was found to be null..");
            return MarkBackgroundTaskAsFailure(inputDataString, ex);
        }

        return ShowLocalNotif(inputDataString, context);
    }

    private Result ShowLocalNotif(String inputDataString, Context context){

        try {
            // Both calls share one try, so an exception from either becomes a failure result
            // instead of escaping the worker.
            PSUnityNotificationManager.setCurrentActivity(context);
            PSUnityNotificationManager.sendNotifications(new Intent().putExtra("data", inputDataString));
        }
        catch(Exception ex){
            return MarkBackgroundTaskAsFailure(inputDataString, ex);
        }

        return Result.success();
    }

    private Result MarkBackgroundTaskAsFailure(String inputDataString, Exception ex){
        // These keys must match what NotificationWorkerObserver reads from the finished WorkInfo;
        // ex.toString() stores the exception class name plus its message.
        Data outPutData = new Data.Builder().putString("inputData", inputDataString)
                .putString("exception", ex.toString())
                .build();

        return Result.failure(outPutData);
    }
}
