/*
 * Reports a load start time and memory figures as CruxNativeResponse objects wrapping a
 * JSONObject. registerLoadTimestamp must run before getLoadStartTimestamp returns a result; until
 * then that call answers with a false flag and an empty object. getMemoryInfo combines
 * system-wide, JVM heap and proportional set size readings, all in megabytes, and reports failure
 * the same way.
 */
package co.mellavo.crux_sdk_android.psProfiler

import android.app.ActivityManager
import android.content.Context

import co.mellavo.crux_sdk_android.utils.CruxNativeResponse
import co.mellavo.crux_sdk_android.utils.UtilLogger

import org.json.JSONException
import org.json.JSONObject

class PsProfilerPlugin {

    companion object {
        private val Log = UtilLogger()
    }

    private var loadStartTimeStamp : Double = 0.0
    private var shouldRegisterLoadTime: Boolean = false

    @Throws(JSONException::class)
    fun getLoadStartTimestamp(): CruxNativeResponse {
        if (!shouldRegisterLoadTime) {
            return CruxNativeResponse(false,  JSONObject())
        }

        val json = JSONObject()
        json.put("startTimestamp", loadStartTimeStamp)

        return CruxNativeResponse(true,  json)
    }

    fun getMemoryInfo(context: Context): CruxNativeResponse {
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runtime = Runtime.getRuntime()

            val outInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(outInfo)
            // Asking about only this process's pid yields a one-element array, which is read at
            // index 0.
            val mI = am.getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))
            val myMemInfo = mI[0]

            // Byte values are divided by 1024 twice and kilobyte PSS values once, so every figure
            // is in megabytes, e.g. 52428800 bytes available becomes 50.
            val totalAvailableMemory = outInfo.availMem / 1024 / 1024
            val usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024

            val usedMemoryBasedOnPSS = myMemInfo.totalPss / 1024
            val nativeHeapUsedPSS = myMemInfo.nativePss / 1024
            val javaHeapUsedPSS = myMemInfo.otherPss / 1024

            // Joins JVM heap use, native PSS and other PSS with underscores, e.g. 12_30_8.
            val extraInfo = "${usedMemory}_${nativeHeapUsedPSS}_${javaHeapUsedPSS}"

            val ret =  JSONObject()
            ret.put("usedMemory", usedMemoryBasedOnPSS)
            ret.put("freeMemory", totalAvailableMemory)
            ret.put("extraInfo", extraInfo)

            return CruxNativeResponse (responseObject = ret)
        } catch (e: Exception) {
            Log.error(message = "Error getting memory used: $e", throwable = e);
        }
        return CruxNativeResponse(false,  JSONObject())
    }

    fun registerLoadTimestamp() {
        shouldRegisterLoadTime = true
        // Seconds since the epoch with a millisecond fraction, e.g. 1234567 ms gives 1234.567.
        loadStartTimeStamp = System.currentTimeMillis() / 1000.0
    }






}
