/*
 * Mutable phase state: current, previous, and which phase logic to run (-1 until set).
 */
package `in`.mellavo.admon.data

class CrashDataField {

    var currentPhase: Int = 0
    var previousPhase: Int = 0
    var phaseLogicToRun: Int = -1

}
