/*
 * Embeds a NanoHTTPD server that starts listening as soon as it is constructed. It hands each
 * request's path and body to the callback and writes the callback's Boolean back as the text
 * "true" or "false".
 */
package `in`.mellavo.admon.automation

import fi.iki.elonen.NanoHTTPD
import `in`.mellavo.admon.util.Logger

class AutomationControllerPlatform(port : Int, private val callback : AutomationControllerInterface) :
    NanoHTTPD(port) {

    init {

        try {
            // A start failure, such as the port already being in use, is only logged, leaving the
            // object constructed but not serving.
            start()
        } catch (e: Exception) {
            Logger.d("Automation:", "httpServer: error while starting the server $e")
        }

    }

    override fun serve(session: IHTTPSession): Response {

        val uri = session.uri
        Logger.d("Automation:", "httpServer: uri = $uri")

        try {
            val files: MutableMap<String, String> = HashMap()
            session.parseBody(files)

            //handling the post data which is sent as an argument to this platform fun
            val postData = files["postData"] ?: ""
            Logger.d("Automation:", "httpServer: postData = $postData")

            return newFixedLengthResponse(callback.handleRequest(uri, postData).toString())

        } catch (e: Exception) {
            Logger.d("Automation:", "error while parsing uri = $uri error = $e")
            return newFixedLengthResponse("false")
        }
    }
}
