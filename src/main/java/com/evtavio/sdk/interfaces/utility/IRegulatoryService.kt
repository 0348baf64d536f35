/*
 * Getters for the seven IAB values listed in RegulatoryKeys, each one nullable, plus a switch for
 * sending consent strings.
 */
package com.evtavio.sdk.interfaces.utility

interface IRegulatoryService {
    var sendConsentStrings: Boolean
    fun getGppSidString(): String?
    fun getContentRating(): String?
    fun getCoppaApplies(): Boolean?
    fun getGdprApplies(): Boolean?
    fun getGppString(): String?
    fun getTcString(): String?
    fun getUsPrivacyString(): String?
}
