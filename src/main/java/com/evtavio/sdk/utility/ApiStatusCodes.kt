/*
 * HTTP status 200, kept as the success code.
 */
package com.evtavio.sdk.utility

object ApiStatusCodes {
    const val SUCCESS_CODE = 200
}
