/*
 * Runs as a scheduled job that asks a backend whether this app is at its latest version and, if
 * not, hands an install of its own package to IgniteServiceSdk. onStartJob checks the auto-update
 * opt-in and install-source preferences and connects the SDK if needed. It then starts
 * checkLatestVersion on a new thread, which posts device, version and metadata JSON, reads
 * latest_version and calls install with responseCallback. The callback and AppUpdaterJobReceiver
 * share KEY_APP_UPDATE_START: onStart sets it, onError clears it, and the receiver clears it after
 * the package is replaced.
 */
package com.welsavel.ignite.cl.aidl.jobs

import analytics.AnalyticsSender
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import org.json.JSONException
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import `in`.mellavo.wordbingo.R

class AppUpdaterJobService : JobService() {

    /**
     * Shared by the installs started from checkLatestVersion. Each callback casts its argument to
     * the installation subtype, so any other Progress, Response or Error subtype would throw
     * ClassCastException.
     */
    val responseCallback = object : IResponseCallback<Response, com.welsavel.ignite.cl.aidl.client.models.error.Error, Progress> {

        override fun onScheduled(info: TaskInfo) {
            Log.d(TAG, "onScheduled(${info.application})")
        }

        override fun onStart(info: TaskInfo) {
            Log.d(TAG, "onStart(${info.application})")

            // Remember that the update install has started.
            this@AppUpdaterJobService.applicationContext.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE).apply {
                edit().putBoolean("KEY_APP_UPDATE_START", true).apply()
            }
        }

        override fun onProgress(progress: Progress) {
            val installationProgress = progress as InstallationProgress
            Log.d(TAG, "onProgress(${installationProgress.application} = ${installationProgress.value.toInt()})")
        }

        override fun onSuccess(response: Response) {
            val installationResponse = response as InstallationResponse
            Log.d(TAG, "onSuccess(${installationResponse.application})")
        }

        override fun onError(error: com.welsavel.ignite.cl.aidl.client.models.error.Error) {
            val installationError = error as InstallationError
            Log.d(TAG, "onError(${installationError.application} = ${installationError.message})")

            // Sending Broadcast to indicate App Update is failed
            applicationContext.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE).apply {
                edit().putBoolean("KEY_APP_UPDATE_START", false).apply()
            }
            applicationContext.sendBroadcast(Intent().apply {
                action = "com.welsavel.ignite.ACTION_APP_UPDATE_FAILED"
            })
        }
    }

    /**
     * Returns true only when work continues asynchronously, through the SDK connect or the
     * version-check thread, and that work later calls jobFinished. Returning false ends the job at
     * once.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d(TAG, "Job Started")
        val pref = applicationContext.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)
        // A missing opt-in key gives null rather than false. Only an explicit true lets the job go
        // on; otherwise it falls through to return false.
        val isHostAppAutoUpdateFlag = if (pref.contains("KEY_AUTO_UPDATE_OPT_IN")) pref.getBoolean("KEY_AUTO_UPDATE_OPT_IN", false) else null
        if (isHostAppAutoUpdateFlag == true) {
            val context = applicationContext
            val sourcePref = context.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)
            val checkInstallSourceFlag = if (sourcePref.contains("KEY_APP_UPDATE_CHECK_INSTALL_SOURCE")) {
                sourcePref.getBoolean("KEY_APP_UPDATE_CHECK_INSTALL_SOURCE", false)
            } else {
                null
            }
            Log.d(TAG, "Check Install Source flag is: $checkInstallSourceFlag")
            // When the check flag is absent or false, the install source is never read and the
            // update path proceeds. For example, a null flag gives installedFromPlayStore = false.
            val installedFromPlayStore = if (checkInstallSourceFlag != true) {
                false
            } else {
                // From API 30 on, the source comes from getInstallSourceInfo. A
                // NameNotFoundException maps to the empty string, which never matches.
                val installSource = if (Build.VERSION.SDK_INT >= 30) {
                    try {
                        context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName.toString()
                    } catch (e: PackageManager.NameNotFoundException) {
                        ""
                    }
                } else {
                    // On older versions, a null installer name becomes the text "null" through
                    // toString, so it also fails the match below.
                    context.packageManager.getInstallerPackageName(context.packageName).toString()
                }
                Log.d(TAG, "Last Install Source name is: $installSource")
                // Only an exact match with the Play Store package name stops the update path.
                installSource == "com.android.vending"
            }
            if (!installedFromPlayStore) {
                // A missing extras bundle or key yields an empty secret, which is still passed to
                // init. The log never prints the secret itself.
                val clientSecret = params?.extras?.getString("KEY_APP_CLIENT_SECRET") ?: ""
                Log.d(TAG, "Client Secret In Job: ${if (clientSecret.isEmpty()) "<empty>" else "<redacted>"}")
                IgniteServiceSdk.init(applicationContext, clientSecret)
                if (IgniteServiceSdk.instance().isConnected()) {
                    Log.d(TAG, "SL API Connected")
                    AnalyticsSender.sendEvent(
                        applicationContext,
                        110009,
                        null
                    )
                    this.checkLatestVersionAsync(params)
                } else {
                    Log.d(TAG, "SL API Not Connected, Trying to Connect.")
                    // Connecting is asynchronous, and the version check starts only from
                    // onConnected.
                    IgniteServiceSdk.instance().connect(object : IConnectionCallback {
                        override fun onConnected() {
                            Log.d(TAG, "SL API Connected")
                            AnalyticsSender.sendEvent(
                                applicationContext,
                                110009,
                                null
                            )
                            checkLatestVersionAsync(params)
                        }

                        override fun onDisconnected(errorMessage: String?) {
                            Log.d(TAG, "SL API Not Connected. Job will be scheduled next time. [Error: $errorMessage]")
                            AnalyticsSender.sendEvent(
                                applicationContext,
                                110009,
                                null
                            )
                            // With wantsReschedule set to false, this run is not retried; the next
                            // scheduled run tries again.
                            jobFinished(params, false)
                        }
                    })
                }

                // Tells the scheduler the job keeps running until jobFinished is called from a
                // connection callback or from the worker thread.
                return true
            }
        }

        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Log.d(TAG, "Job Stopped")
        // Returning false means a stopped job is not rescheduled. Nothing here cancels the worker
        // thread or SDK calls that have already started.
        return false
    }

    /**
     * Moves the blocking HTTPS request off the main thread, where JobService callbacks run and
     * network calls are not allowed.
     */
    fun checkLatestVersionAsync(parameters: JobParameters?) {
        Thread(Runnable { checkLatestVersion(this@AppUpdaterJobService, parameters) }).start()
    }

    /**
     * Builds metadata from the host app's stored KEY_APP_UPDATE_METADATA JSON string. A missing or
     * malformed value falls back to an empty object, because parse errors are caught here.
     */
    @Throws(JSONException::class)
    fun getMetadata(): JSONObject {
        val context = this.applicationContext
        val pref = context.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)
        val metadataString = pref.getString("KEY_APP_UPDATE_METADATA", null)
        Log.d(TAG, "Metadata String From Host App: $metadataString")
        val metadata = try {
            if (metadataString != null) {
                JSONObject(metadataString)
            } else {
                JSONObject()
            }
        } catch (e: JSONException) {
            JSONObject()
        }
        // Added after parsing, so it overwrites any callingPackageName key in the stored metadata.
        // Each call builds a fresh object.
        metadata.put("callingPackageName", context.packageName)
        return metadata
    }

    private companion object {
        const val TAG = "[AppUpdaterJobService]"

        /**
         * Runs on the worker thread. It builds the request body, posts it, and installs only when
         * the server answers HTTP 200 with latest_version false. jobFinished is reached whether or
         * not an install was started.
         */
        fun checkLatestVersion(service: AppUpdaterJobService, parameters: JobParameters?) {
            val body = JSONObject()

            val sdkVersion = Build.VERSION.SDK_INT
            // Nested into the body below as deviceFeatures: the API level, the screen density and
            // build identifiers read from Build.
            val deviceFeatures = JSONObject().apply {
                put("DeviceAPI", sdkVersion)
                put("Density", Resources.getSystem().displayMetrics.density)
                put("DeviceFirmware", Build.VERSION.INCREMENTAL)
                put("DeviceManufacturer", Build.MANUFACTURER)
                put("DeviceModel", Build.MODEL)
                put("DeviceOS", Build.VERSION.RELEASE)
            }

            // packageName
            val packageName = service.packageName
            body.put("packageName", packageName)

            // VersionCode of the Application
            val packageInfo = if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                service.packageManager.getPackageInfo(
                    service.packageName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                service.packageManager.getPackageInfo(service.packageName, PackageManager.GET_META_DATA)
            }
            // getLongVersionCode gives the full long version code on API 28 and later, and the
            // plain versionCode before that.
            body.put(
                "versionCode",
                PackageInfoCompat.getLongVersionCode(packageInfo)
            )

            // Always true
            body.put("autoUpdate", true)

            // DeviceFeatures
            body.put("deviceFeatures", deviceFeatures)
            body.put("metadata", service.getMetadata())

            Log.d(TAG, "Latest Version Request Body: $body")
            val baseUrl = service.resources.getString(R.string.host_app_latest_version_api_base_url)
            // The endpoint path is appended to a base URL taken from a string resource; for
            // example, a base ending in /api gives .../api/v2/apk/latest_version.
            val latestVersionRequestUrl = "$baseUrl/v2/apk/latest_version"
            val url: URL = URL(latestVersionRequestUrl)
            // This cast requires the base URL to use https; an http URL would throw
            // ClassCastException on this thread.
            val connection: HttpsURLConnection = url.openConnection() as HttpsURLConnection

            // Stays false on any non-200 code, any caught exception, or a true latest_version, so
            // an install starts only on an explicit false.
            var shouldInstall = false
            connection.run {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                doInput = true
                doOutput = true

                try {
                    val os = OutputStreamWriter(outputStream)
                    os.write(body.toString())
                    os.flush()
                    when (responseCode) {
                        HttpsURLConnection.HTTP_OK -> {
                            val responseString =
                                inputStream.bufferedReader().use { it.readText() }
                            Log.d(
                                TAG,
                                "Host App Check Latest Version Response Data: $responseString"
                            )
                            val responseJSON = JSONObject(responseString)
                            // getBoolean throws when latest_version is missing or not
                            // boolean-like, and the catch below turns that into no install. For
                            // example, {"latest_version": false} sets shouldInstall to true.
                            shouldInstall = !responseJSON.getBoolean("latest_version")
                        }
                        else -> {
                            Log.d(
                                TAG,
                                "Host App Check Latest version Response Error: [$responseCode $responseMessage]"
                            )
                        }
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "Host App Check Latest Version Exception: ${e.localizedMessage}")
                } finally {
                    disconnect()
                }
            }
            if (shouldInstall) {
                // The metadata is read again from preferences rather than reused from the request,
                // then marked isAutoUpdateInstall before it goes to the SDK.
                val metaData = service.getMetadata().apply {
                    put("isAutoUpdateInstall", true)
                }
                // optString yields an empty string when paymentPartner is absent, so the map below
                // never holds a null value.
                val applicationPaymentPartnerName = metaData.optString("paymentPartner")

                Log.d(TAG, "Host App Update Installation Start Using SL API.")

                // call SL API to install the package
                val bundle = Bundle().apply {
                    putString("partnerMetadata", metaData.toString())
                    // HashMap is Serializable, which lets the map from this package name to its
                    // payment partner travel in the Bundle.
                    putSerializable(
                        "application_payment_partner_name",
                        hashMapOf(
                            Pair(
                                service.applicationContext.packageName,
                                applicationPaymentPartnerName
                            )
                        )
                    )
                }
                // install receives the shared responseCallback, whose onStart and onError keep
                // KEY_APP_UPDATE_START in step with the install.
                IgniteServiceSdk.instance().install(service.packageName, service.responseCallback as IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>, bundle)
            }
            // jobFinished is called as soon as install returns, not from responseCallback's
            // onSuccess or onError.
            service.jobFinished(parameters, false)
        }
    }
}
