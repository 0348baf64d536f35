/*
 * Keeps one process-wide service object, built from a context and a client secret, and controls a
 * JobScheduler job that runs app updates. init must run first. It stores the application context,
 * the secret and the SdkPreference that every other call reads. It also reuses the existing
 * service unless asked to rebuild, and brings the job in line with the saved auto-update choice.
 * setAutoUpdateEnabled saves the update settings to preferences and then schedules or cancels the
 * job. A broadcast and an analytics event go out only when the job's state really changes.
 */
package com.welsavel.ignite.cl.aidl

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log

import ignite.service.IgniteServiceImpl

import analytics.AnalyticsSender

import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService

import ignite.client.IgniteServiceClient

import org.json.JSONException
import org.json.JSONObject

import updater.AppUpdaterJobUtils

import preferences.SdkPreference

object IgniteServiceSdk {

    const val TAG = "[IgniteServiceSdk]"

    /**
     * These three are assigned in init before service is, so a non-null service means they are
     * ready to read.
     */
    private lateinit var appContext: Context
    private lateinit var clientSecret: String
    private lateinit var sdkPreference: SdkPreference

    /**
     * Stays null until init finishes; instance() and the public settings methods throw
     * IgniteServiceSdkException while it is null.
     */
    private var service: IIgniteService? = null

    /**
     * Returns the current service when it exists, invalidate is false and it reports connected.
     * The it != null test runs first, so instance() cannot throw here. In every other case, for
     * example init(ctx, secret, invalidate = true), state is rebuilt and a new service replaces
     * the old one.
     */
    fun init(
        context: Context,
        clientSecret: String,
        invalidate: Boolean = false
    ) = service.takeIf { it != null && !invalidate && instance().isConnected() } ?: run {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held by this singleton.
        appContext = context.applicationContext
        this.clientSecret = clientSecret
        sdkPreference = SdkPreference(appContext)
        // When the saved choice is null, the job is neither scheduled nor cancelled.
        sdkPreference.autoUpdateEnabled?.let {
            checkAndScheduleAppUpdateJob(it)
        }
        // The connection is built with the caller's context, not appContext.
        IgniteServiceImpl(getServiceConnection(context, clientSecret)).apply {
            service = this
        }
    }

    fun instance() = service
        ?: throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")

    private fun getServiceConnection(
      context: Context,
      clientSecret : String
    ) = IgniteServiceClient(context = context, clientKey = clientSecret)

    @Throws(IgniteServiceSdkException::class)
    fun setAutoUpdateEnabled(
        autoUpdateEnabled: Boolean,
        checkInstallSource: Boolean,
        mmpUrl: String? = null,
        metadata: Bundle? = null
    ) {
        // Only service is checked; sdkPreference is already assigned whenever service is non-null.
        if (service == null) {
            throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
        }
        sdkPreference.preferences
            .edit()
            .putBoolean("KEY_AUTO_UPDATE_OPT_IN", autoUpdateEnabled)
            .apply()
        Log.d(TAG, "User Opted In For Auto Updated = $autoUpdateEnabled")

        // commit writes to storage before returning, while the neighbouring writes use apply.
        sdkPreference.preferences
            .edit()
            .putBoolean("KEY_APP_UPDATE_CHECK_INSTALL_SOURCE", checkInstallSource)
            .commit()
        Log.d(TAG, "User Opted In For Check Install Source = $checkInstallSource")

        sdkPreference.preferences
            .edit()
            .putString("KEY_MMP_URL", mmpUrl)
            .apply()
        Log.d(TAG, "MMP URL Saved $mmpUrl")

        // Each bundle value is converted with JSONObject.wrap, and a key whose put throws is
        // logged and skipped so the other keys are still saved. When metadata is null, let yields
        // null and toString() stores the text "null".
        val json = metadata?.let { bundle ->
            val json = JSONObject()
            bundle.keySet().forEach { key ->
                try {
                    json.put(key, JSONObject.wrap(bundle[key]))
                } catch (e: JSONException) {
                    println("JSONException: ${e.localizedMessage}")
                }
            }
            json
        }.toString()

        sdkPreference.preferences
            .edit()
            .putString("KEY_APP_UPDATE_METADATA", json)
            .apply()
        Log.d(TAG, "Metadata Saved $json")

        // Applies the new choice to the job right away instead of waiting for the next init.
        checkAndScheduleAppUpdateJob(autoUpdateEnabled)
    }

    /**
     * Makes the update job match isEnabled. It reads appContext and clientSecret, which init sets
     * before its own call here.
     */
    private fun checkAndScheduleAppUpdateJob(isEnabled: Boolean) {
        if (isEnabled) {
            val context = appContext
            val secret = clientSecret
            Log.d("[AppUpdaterJobUtils]", "Scheduling App Updater Job")
            // A blocked or already scheduled job returns early without a broadcast. Repeated calls
            // with true therefore announce scheduling only when a new job is actually scheduled.
            if (AppUpdaterJobUtils.isScheduleBlocked(context)) {
                Log.d("[AppUpdaterJobUtils]", "App Updater Job Schedule Blocked by Check Install Source")
                return
            }
            if (AppUpdaterJobUtils.isJobScheduled(context)) {
                Log.d("[AppUpdaterJobUtils]", "App Updater Job Already Scheduled. Not sending Job Scheduled broadcast.")
                return
            }
            // The job runs only on an unmetered network while the device is charging and idle
            val builder = JobInfo.Builder(987656789, ComponentName(context, AppUpdaterJobService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .setRequiresCharging(true)
                .setRequiresDeviceIdle(true)
            val extras = PersistableBundle()
            extras.putString("KEY_APP_CLIENT_SECRET", secret)
            val jobInfoBuilder = builder.setExtras(extras)
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Only RESULT_SUCCESS counts. On failure nothing is sent, and the job is still absent,
            // so the next call with true tries again.
            if (scheduler.schedule(jobInfoBuilder.build()) == JobScheduler.RESULT_SUCCESS) {
                Log.d(
                    "[AppUpdaterJobUtils]",
                    "App Updater Job Schedule Success with ID 987656789. Sending Job Scheduled broadcast."
                )
                AnalyticsSender.sendEvent(context, 110007, null)
                val intent = Intent()
                intent.action = ACTION_APP_UPDATE_JOB_SCHEDULED
                context.sendBroadcast(intent)
                return
            }
            Log.d("[AppUpdaterJobUtils]", "App Updater Job Schedule Failed. Job will be scheduled next time.")
        } else {
            val context = appContext
            Log.d("[AppUpdaterJobUtils]", "Cancelling App Updater Job")
            // Cancelling happens only when a job with the same fixed ID is pending, so the
            // cancelled broadcast and its analytics event mark a real cancellation.
            if ((context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(987656789) != null) {
                val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                val pendingJob = scheduler.getPendingJob(987656789)
                scheduler.cancel(pendingJob!!.id)
                Log.d("[AppUpdaterJobUtils]", "App Updater Job Cancel Success. Sending Job cancelled broadcast.")
                AnalyticsSender.sendEvent(context, 110008, null)
                val intent = Intent()
                intent.action = ACTION_APP_UPDATE_JOB_CANCELLED
                context.sendBroadcast(intent)
                return
            }
            Log.d("[AppUpdaterJobUtils]", "App Updater Job Already cancelled. Not sending Job Cancelled broadcast.")
        }
    }

    @Throws(IgniteServiceSdkException::class)
    fun getIsAutoUpdateEnabled(): Boolean? {
        if (service == null) {
            throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
        }
        return sdkPreference.autoUpdateEnabled
    }

    @Throws(IgniteServiceSdkException::class)
    fun getIsCheckInstallSourceEnabled(): Boolean? {
        if (service == null) {
            throw IgniteServiceSdkException("Service SDK is not initialized. Please, call init() first")
        }
        return sdkPreference.checkInstallSource
    }
    /**
     * Broadcast action strings; the scheduled and cancelled actions are sent from
     * checkAndScheduleAppUpdateJob.
     */
    const val ACTION_APP_UPDATE_JOB_SCHEDULED =
            "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED"
    const val ACTION_APP_UPDATE_JOB_CANCELLED =
            "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED"
    const val ACTION_APP_UPDATE_SUCCESS = "com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS"
    const val ACTION_APP_UPDATE_FAILED = "com.welsavel.ignite.ACTION_APP_UPDATE_FAILED"
}
