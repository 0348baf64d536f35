/*
 * Lets the HTTP server pass each request's path and body to a handler.
 */
package `in`.mellavo.admon.automation

interface AutomationControllerInterface {

    fun handleRequest(uri : String, postData : String) : Boolean

}
