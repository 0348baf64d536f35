/*
 * Switch state for a consent toggle; both secondary constructors set id "consent" and leave the
 * label null.
 */
package app.consent.model

import com.usercentrics.sdk.models.settings.e_2

data class PredefinedUISwitchSettingsUI(
    val id: String,
    val label: String? = null,
    val disabled: Boolean,
    val currentValue: Boolean,
) {

    /**
     * Essential services get a disabled switch, and its value follows the current consent status.
     */
    constructor(taskManager: TaskManager) : this(
        id = "consent",
        disabled = taskManager.isEssential,
        currentValue = taskManager.consent.status
    )

    /**
     * Category switches always stay enabled.
     */
    constructor(category: e_2) : this(
        id = "consent",
        disabled = false,
        currentValue = category.consentValue
    )

}
