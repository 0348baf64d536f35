/*
 * Sends maxPlatform a user id. It uses the cached sync id when the given id fails isValidString,
 * and an empty string when that cached id is null.
 */
package `in`.mellavo.admon.mediation.max

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil

internal suspend fun MaxController.applyUserIdentifier(userId: String?) {
    val resolvedUserId = if (!MediationUtil.isValidString(userId)) {
        AdmonMediation.getInstance().applicationData.cachedSyncId
    } else {
        userId
    }
    maxPlatform.updateUserIdentifier(resolvedUserId ?: "")
}
