/*
 * Holds developer-supplied identity data: one custom user kept in SharedPreferences across
 * launches, plus up to five key/value attributes held only in this object's map. The constructor
 * reloads the stored user, and setCustomUser later replaces or clears it. addCustomAttribute and
 * removeCustomAttribute edit the map. getDeveloperData combines the user and the escaped
 * "key:value" strings into one DeveloperData, or returns null when both are absent.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.content.SharedPreferences
import com.evtavio.sdk.data.requests.CustomUser
import com.evtavio.sdk.data.requests.DeveloperData

class DeveloperUtility(context: Context) {

    /**
     * Changed only by loadCustomUser and setCustomUser. It stays null until a type and an id, both
     * non-empty, are stored or set.
     */
    var customUser: CustomUser? = null
        private set

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        PREF_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * Insertion-ordered, so the output strings follow the order in which keys were first added.
     * Overwriting a key keeps its original position.
     */
    private val customAttributes = mutableMapOf<String, String>()

    companion object {
        private const val CUSTOM_USER_CHARACTER_LIMIT = 500
        private const val CUSTOM_USER_TYPE_KEY = "EVTAVIO_customUserType"
        private const val CUSTOM_USER_ID_KEY = "EVTAVIO_customUserId"
        private const val MAXIMUM_CUSTOM_ATTRIBUTES_COUNT = 5
        private const val MAXIMUM_CUSTOM_ATTRIBUTE_KEY_CHARACTERS = 50
        private const val MAXIMUM_CUSTOM_ATTRIBUTE_VALUE_CHARACTERS = 100
        private const val PREF_NAME = "EvtavioDeveloperData"
    }

    init {
        loadCustomUser()
    }

    /**
     * Attribute key "size" with value 12" becomes size:12\" because the quote is escaped and no
     * surrounding quotes are added.
     */
    private fun convertAttributesToStringArray(): List<String> {
        if (customAttributes.isEmpty()) return emptyList()
        return customAttributes.map { (key, value) ->
            "${sanitizeString(key, false)}:${sanitizeString(value, false)}"
        }
    }

    private fun loadCustomUser() {
        val customUserType = sharedPreferences.getString(CUSTOM_USER_TYPE_KEY, null)
        val customUserId = sharedPreferences.getString(CUSTOM_USER_ID_KEY, null)
        // If only one of the two keys is stored, or either one is empty, nothing is loaded.
        if (!customUserType.isNullOrEmpty() && !customUserId.isNullOrEmpty()) {
            customUser = CustomUser(customUserType, customUserId)
        }
    }

    private fun sanitizeString(input: String, addQuotationMarks: Boolean = true): String {
        // Backslashes must be doubled before quotes are escaped. Otherwise the backslash added for
        // each quote would be doubled too, turning a" into a\\" instead of a\".
        var sanitized = input.replace("\\", "\\\\")
        sanitized = sanitized.replace("\"", "\\\"")
        // Control characters are removed after escaping and trailing whitespace is trimmed
        // afterwards, so the result can be shorter or longer than the input.
        sanitized = sanitized.filterNot { it.isISOControl() }
        sanitized = sanitized.trimEnd()
        return if (addQuotationMarks) "\"$sanitized\"" else sanitized
    }

    fun addCustomAttribute(key: String, value: String) {
        if (key.isEmpty()) {
            AMDebug().print("Failed to add custom attribute: Key is null or empty.")
            return
        }
        if (value.isEmpty()) {
            AMDebug().print("Failed to add custom attribute: Value for $key is null or empty.")
            return
        }
        // The limits apply to raw lengths before sanitizing. A 100-character value made entirely
        // of quotes still passes and is emitted as 200 characters.
        if (key.length > MAXIMUM_CUSTOM_ATTRIBUTE_KEY_CHARACTERS) {
            AMDebug().print("Failed to add custom attribute: Key characters count limit reached.")
            return
        }
        if (value.length > MAXIMUM_CUSTOM_ATTRIBUTE_VALUE_CHARACTERS) {
            AMDebug().print("Failed to add custom attribute: Value characters count limit reached.")
            return
        }
        // A key that is already present may be overwritten even when five attributes exist. Only a
        // sixth distinct key is rejected.
        if (customAttributes.size >= MAXIMUM_CUSTOM_ATTRIBUTES_COUNT && !customAttributes.containsKey(key)) {
            AMDebug().print("Failed to add custom attribute: Custom attributes count limit reached.")
            return
        }
        customAttributes[key] = value
    }

    fun getDeveloperData(): DeveloperData? {
        val user = this.customUser
        val attributes = convertAttributesToStringArray()
        if (user == null && attributes.isEmpty()) return null
        return DeveloperData(user, attributes)
    }

    fun removeAllCustomAttributes() {
        customAttributes.clear()
    }

    fun removeCustomAttribute(key: String) {
        if (key.isEmpty()) {
            AMDebug().print("Failed to remove custom attribute: Key is null or empty.")
            return
        }
        // Removing a key that is not in the map, while others exist, does nothing and logs
        // nothing.
        if (customAttributes.isEmpty()) {
            AMDebug().print("Failed to remove custom attribute: No custom attributes exist.")
            return
        }
        customAttributes.remove(key)
    }

    fun setCustomUser(type: String?, id: String?) {
        // A null or empty type or id clears both the in-memory user and both stored preference
        // keys.
        if (type.isNullOrEmpty() || id.isNullOrEmpty()) {
            customUser = null
            sharedPreferences.edit()
                .remove(CUSTOM_USER_TYPE_KEY)
                .remove(CUSTOM_USER_ID_KEY)
                .apply()
            return
        }
        // The limit is inclusive: 500 characters are accepted and 501 are rejected. A rejected
        // call leaves the previous user in place.
        if (type.length > CUSTOM_USER_CHARACTER_LIMIT || id.length > CUSTOM_USER_CHARACTER_LIMIT) {
            AMDebug().print("Can't save Custom User value as it exceeds the allowed character limit of $CUSTOM_USER_CHARACTER_LIMIT")
            return
        }
        customUser = CustomUser(type, id)
        // apply() writes asynchronously, but customUser has already been updated in memory above.
        sharedPreferences.edit()
            .putString(CUSTOM_USER_TYPE_KEY, type)
            .putString(CUSTOM_USER_ID_KEY, id)
            .apply()
    }
}
