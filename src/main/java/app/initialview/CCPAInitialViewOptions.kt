/*
 * Bundles CCPA settings, an optional framework name and shared reshow flags for the CCPA resolver.
 */
package app.initialview

import com.usercentrics.sdk.v2.settings.data.CCPASettings

internal data class CCPAInitialViewOptions(
    val ccpaOptions: CCPASettings?,
    val framework: String? = null,
    val sharedInitialViewOptions: SharedInitialViewOptions
)
