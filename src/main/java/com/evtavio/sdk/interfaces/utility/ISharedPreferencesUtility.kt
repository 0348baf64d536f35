/*
 * Reads and writes string and int preferences, with null allowed on write. It can also revert
 * critical values to their defaults.
 */
package com.evtavio.sdk.interfaces.utility

interface ISharedPreferencesUtility {
    fun getSharedPreferencesNullableString(key: String, defaultValue: String): String?
    fun getSharedPreferencesNullableInt(key: String, defaultValue: Int): Int?
    fun setSharedPreferencesString(key: String, value: String?)
    fun setSharedPreferencesInt(key: String, value: Int?)
    fun revertToDefaultConfigurationForCriticalValues()
}
