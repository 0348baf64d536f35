/*
 * Pairs a user type with an id; Gson uses the property names as the JSON keys.
 */
package com.evtavio.sdk.data.requests

data class CustomUser(val type: String, val id: String)
