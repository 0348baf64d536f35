/*
 * Supplies a timestamp as ISO-formatted text.
 */
package com.evtavio.sdk.services.exceptionhandler

interface TimestampProvider {
    fun getIsoFormattedTimestamp(): String
}
