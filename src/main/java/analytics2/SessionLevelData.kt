package analytics2

/**
 * Plain holder of four Long values, none range-checked or nullable here.
 */
data class SessionLevelData(
    val appStartTime: Long,
    val appPauseTime: Long,
    val timeSpentOnAds: Long,
    val softLaunch: Long
)
