/*
 * Runs a local HTTP control channel for automated testing and routes its requests into
 * AutomationData. initialize checks the enabling conditions, starts AutomationControllerPlatform
 * on port 8080 with this object as its callback, marks the controller running and then prepares
 * the storage file. handleRequest is that callback: it maps each exact path to one call and
 * returns that call's Boolean, or false for unknown paths.
 */
package `in`.mellavo.admon.automation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.FileManager
import `in`.mellavo.admon.util.Logger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

class AutomationController : AutomationControllerInterface {

    /**
     * In the shown code this flag only moves from false to true, inside initialize. While it is
     * false, handleRequest and setupAutomationFile do nothing.
     */
    private var isRunning = false //One time changable boolean to start or not start automation

    override fun handleRequest(uri : String, postData : String) : Boolean{

        if(!isRunning) {
            Logger.d("Automation:", "httpServer: automation is not running returning")
            return false
        }
        Logger.d("Automation:", "httpServer: uri at automationcontroller = $uri")

        when(uri){
            "/userLevel" -> {
                return AutomationData.getInstance().updateUserLevelData (postData)
            }
            "/userRuntime" -> {
                return AutomationData.getInstance().updateRuntimeAndExperimentData(postData)
            }

            "/userExperiment" -> {
                return AutomationData.getInstance().updateRuntimeAndExperimentData(postData)
            }

            "/showDebugger" -> {
                AdmonMediation.getInstance().mediation.showMediationDebugger();
                return true
            }
            "/Actions" -> {
                return AutomationData.getInstance().handleActions(postData)
            }

            "/sessionLevelConfig" -> {
                return AutomationData.getInstance().saveSessionLevelConfig(postData)
            }
        }
        return false

    }

    /**
     * Ensures automation_data.json holds a JSON object. Blank content or an empty object gets "{}"
     * written, and a file with keys is left alone. Invalid JSON or a non-object throws inside the
     * try and is only logged.
     */
    private fun setupAutomationFile() {

        if(!isRunning) {
            Logger.d("Automation:", "not able to setup file as automation is not running")
            return
        }

        try {
            val automationFile = "automation_data.json"
            val permanentFileData = FileManager.readFile(automationFile)

            var permanentDataJson = buildJsonObject {}
            if (permanentFileData.isNotBlank())
                permanentDataJson = Json.parseToJsonElement(permanentFileData).jsonObject
            //An empty object means nothing is stored yet, so a fresh one is written to the file
            if (permanentDataJson.isEmpty()) {
                val newUserDetails = buildJsonObject {}
                Logger.d("Automation:", "Automation: saved to local storage")
                FileManager.writeFile(automationFile, newUserDetails.toString())
            } else {
                Logger.d(
                    "Automation:",
                    "Automation: storage already present data = $permanentDataJson"
                )
            }

        } catch (e: Exception) {
            Logger.e(
                "Automation:",
                "exception while update user details status",
                e
            )
        }

    }

    fun initialize() {

        // Both the automationEnabled flag and test mode must be true. If either is false, both
        // values are logged and the controller stays stopped.
        if (!(AdmonMediation.getInstance().applicationData.automationEnabled && AdmonMediation.getInstance().admonConfig.testMode())) {
            Logger.d("Automation:", "httpServer: automationEnabled ${AdmonMediation.getInstance().applicationData.automationEnabled}")
            Logger.d("Automation:", "httpServer: testMode ${AdmonMediation.getInstance().admonConfig.testMode()}")
            return
        }

        // Only odd build numbers get automation: build 41 continues and build 42 returns here. A
        // negative odd number such as -3 gives -1 and also continues.
        if(AdmonMediation.getInstance().applicationData.buildNumber % 2 == 0) {

            Logger.d("Automation:", "httpServer: buildNumber is even hence returning buildnum = ${AdmonMediation.getInstance().applicationData.buildNumber}")
            return
        }

        Logger.d("Automation:", "setting up automation file")
        // The server starts in its own constructor and is not stored here. Because it starts
        // before isRunning is set, a request arriving in that gap is answered false.
        AutomationControllerPlatform(8080, this)

        isRunning = true
        Logger.d("Automation:", "automation set to true")
        setupAutomationFile()

    }

    fun getIsAutomationRunning() : Boolean{
        return isRunning
    }

}
