/*
 * Keeps one lazily created, process-wide holder of Activity references. The companion setters
 * write into that single instance, and reading activity returns the one set directly or, failing
 * that, lastActivity.
 */
package `in`.mellavo.admon

import android.app.Activity

class AdmonMediationSettings private constructor() {

    var activity: Activity? = null
        get() = field ?: lastActivity // GameApplication fills lastActivity; a host may set activity

    var lastActivity: Activity? = null

    var activityClass: Class<*>? = null

    var flutterActivity: Activity? = null

    companion object {

        fun setActivity(act: Activity) {
            instance.activity = act
        }

        fun setLastActivity(act: Activity) {
            instance.lastActivity = act
        }

        fun setActivityClass(actClass: Class<*>) {
            instance.activityClass = actClass
        }

        fun setFlutterActivity(act: Activity) {
            instance.flutterActivity = act
        }

        val instance: AdmonMediationSettings by lazy { AdmonMediationSettings() }
        /**
         * JvmName gives this function the Java name instanceOf, because the getter of the instance
         * property already compiles to getInstance and the two would clash.
         */
        @JvmName("instanceOf") fun getInstance(): AdmonMediationSettings = instance
    }

}
