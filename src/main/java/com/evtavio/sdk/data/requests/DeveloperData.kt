/*
 * Carries an optional custom user, keyed custom_user, plus a list of attribute strings.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class DeveloperData(@SerializedName("custom_user") val customUser: CustomUser?, val attributes: List<String>)
