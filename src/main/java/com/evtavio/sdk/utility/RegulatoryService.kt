/*
 * Reads privacy and consent values from the app's default SharedPreferences under the
 * RegulatoryKeys names, turning absent, unreadable or withheld values into null. The
 * sendConsentStrings flag is true by default. It gates the GPP section IDs, the GPP, TC and US
 * privacy strings, and the GDPR flag. Content rating and COPPA are read regardless of the flag.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.evtavio.sdk.data.enums.RegulatoryKeys
import com.evtavio.sdk.interfaces.utility.IRegulatoryService

internal class RegulatoryService(private val context: Context) : IRegulatoryService {
    private var _sendConsentStrings: Boolean = true

    /**
     * Setting this to false makes the gated getters return null, while the stored values stay
     * untouched.
     */
    override var sendConsentStrings : Boolean
        get() = _sendConsentStrings
        set(value) {
            _sendConsentStrings = value }

    private val sharedPref : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun getGppSidString(): String? {
        // Every getter swallows exceptions and returns null, including the ClassCastException that
        // SharedPreferences throws when a key holds a different type.
        try {
            if(sendConsentStrings)
                return sharedPref.getString(RegulatoryKeys.GppSidString.key, null)
        } catch (ex : Exception){}
        return null
    }

    override fun getContentRating(): String? {
        try {
            return sharedPref?.getString(RegulatoryKeys.ContentRating.key, null)
        } catch (ex : Exception){}
        return null
    }

    override fun getCoppaApplies(): Boolean? {
        try {
            // Without this contains check, an absent key would come back as false instead of null.
            if(sharedPref.contains(RegulatoryKeys.CoppaApplies.key))
                return sharedPref?.getBoolean(RegulatoryKeys.CoppaApplies.key, false)
        } catch (ex : Exception){}
        return null
    }

    override fun getGdprApplies(): Boolean? {
        try {
            if(sendConsentStrings && sharedPref.contains(RegulatoryKeys.GdprApplies.key)) {
                // GDPR applies is stored as an integer: 0 gives false, 1 gives true, and any other
                // value, for example 2, gives null.
                when (sharedPref.getInt(RegulatoryKeys.GdprApplies.key, 2)) {
                    0 -> return false
                    1 -> return true
                    else -> return null
                }
            }
        } catch (ex : Exception){}
        return null
    }

    override fun getGppString(): String? {
        try {
            if(sendConsentStrings)
                return sharedPref?.getString(RegulatoryKeys.GppString.key, null)
        } catch (ex : Exception){}
        return null
    }

    override fun getTcString(): String? {
        try {
            if(sendConsentStrings)
                return sharedPref?.getString(RegulatoryKeys.TcString.key, null)
        } catch (ex : Exception){}
        return null
    }

    override fun getUsPrivacyString(): String? {
        try {
            if(sendConsentStrings)
                return sharedPref?.getString(RegulatoryKeys.UsPrivacyString.key, null)
        } catch (ex : Exception){}
        return null
    }
}
