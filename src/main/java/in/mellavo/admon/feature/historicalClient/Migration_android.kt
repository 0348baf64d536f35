/*
 * Returns the stored HistoricalClient.json text for gid, or "" when none exists.
 */
package `in`.mellavo.admon.feature.historicalClient

fun getOldHistoricClientJsonString(gid: Int):String{
    return MigrationManger.readFile(gid,"HistoricalClient.json")
}
