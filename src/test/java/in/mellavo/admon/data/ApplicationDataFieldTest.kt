/*
 * Round-trips ApplicationDataField through toJson and parseJson, and feeds parseJson values of the
 * wrong type or range. Loading moves sessionRVWatched into prevSessionRVWatched and resets the
 * session count. A field that was never set, such as bannerPositionTrackingFlag, loads as -1. The
 * fallbacks are: a fractional integer becomes 0 or -1, a null or non-numeric integer becomes -1, a
 * number above Int range is kept as a long, and a number is accepted where a string is expected.
 */
package `in`.mellavo.admon.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** The persisted part of the application data, as saved to and loaded from its JSON file. */
class ApplicationDataFieldTest {

    @Test
    fun savedDataLoadsBackWithSessionCountsMovedToPreviousSession() {
        val saved = ApplicationDataField().apply {
            calendarDay = 4
            backToBackShownCount = 2
            adDataField.sessionRVWatched = 3
            bannerTrackingField.bannerRequestTrackingFlag = 1
            bannerTrackingField.bannerRequestTrackingFraction = 0.25
            crashDataField.currentPhase = 2
            crashDataField.phaseLogicToRun = 5
        }.toJson()

        val loaded = ApplicationDataField()
        // The saved JSON is turned into text and parsed again, so the load sees the same form a
        // file would hold.
        loaded.parseJson(Json.parseToJsonElement(saved.toString()).jsonObject)

        assertEquals(4, loaded.calendarDay)
        assertEquals(2, loaded.backToBackShownCount)
        assertEquals(3, loaded.adDataField.prevSessionRVWatched)
        assertEquals(0, loaded.adDataField.sessionRVWatched)
        assertEquals(1, loaded.bannerTrackingField.bannerRequestTrackingFlag)
        assertEquals(0.25, loaded.bannerTrackingField.bannerRequestTrackingFraction, 0.0)
        assertEquals(-1, loaded.bannerTrackingField.bannerPositionTrackingFlag)
        assertEquals(2, loaded.crashDataField.currentPhase)
        assertEquals(5, loaded.crashDataField.phaseLogicToRun)
    }

    @Test
    fun unusableValuesFallBackToTheirDefaults() {
        val loaded = ApplicationDataField()
        loaded.parseJson(Json.parseToJsonElement(
            """{"calendarDay":3.5,"lastRVCloseTime":3000000000,"bannerRequestTrackingFlag":null,"phaseLogicToRun":"x","lastAdViewName":5}"""
        ).jsonObject)

        assertEquals(0, loaded.calendarDay)
        assertEquals(3000000000L, loaded.adDataField.lastRewardedVideoCloseTime)
        assertEquals(-1, loaded.bannerTrackingField.bannerRequestTrackingFlag)
        assertEquals(-1, loaded.crashDataField.phaseLogicToRun)
        assertEquals("5", loaded.adDataField.lastAdViewName)
    }
}
