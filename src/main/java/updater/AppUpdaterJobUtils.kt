package updater

import android.app.job.JobScheduler
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import preferences.SdkPreference

/** Checks made before the Ignite app-updater job (id 987656789) is scheduled. */
object AppUpdaterJobUtils {
    private const val JOB_ID = 987656789

    /** Blocked when the install-source check is on and the app was installed from the Play Store. */
    fun isScheduleBlocked(context: Context): Boolean {
        if (SdkPreference(context).checkInstallSource != true) return false
        val installSource = if (Build.VERSION.SDK_INT >= 30) {
            try {
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        } else {
            context.packageManager.getInstallerPackageName(context.packageName).toString()
        }
        return installSource == "com.android.vending"
    }

    fun isJobScheduled(context: Context): Boolean =
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(JOB_ID) != null
}
