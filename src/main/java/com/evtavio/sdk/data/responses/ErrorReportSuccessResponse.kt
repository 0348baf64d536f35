/*
 * Parsed result carrying only the id string of a successful error report.
 */
package com.evtavio.sdk.data.responses

data class ErrorReportSuccessResponse(val id: String)
