/*
 * Reports a request result: body text on success, or error text that may be null.
 */
package `in`.mellavo.admon.util

interface DownloadManagerCallback {
    fun onSuccess(data: String)
    fun onFailure(error: String?)
}
