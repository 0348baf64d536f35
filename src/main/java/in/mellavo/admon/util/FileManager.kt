/*
 * Reads go straight to the platform, while writes run fire-and-forget on the IO pool, so an
 * immediate read may miss them.
 */
package `in`.mellavo.admon.util

import `in`.mellavo.admon.AdmonMediation

internal object FileManager {

    fun readFile(source: String): String {
        return AdmonMediation.instance.utilPlatform.readFile(source)
    }

    fun writeFile(destination: String, content: String) {
        ExecutorUtil.launchIO {
            AdmonMediation.instance.utilPlatform.writeFile(destination, content)
        }
    }
}
