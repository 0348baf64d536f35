/*
 * Supplies the current time in the system zone as an ISO-8601 string with its zone offset.
 */
package com.evtavio.sdk.services.exceptionhandler

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class DefaultTimestampProvider : TimestampProvider {
    override fun getIsoFormattedTimestamp(): String {
        return ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    }
}
