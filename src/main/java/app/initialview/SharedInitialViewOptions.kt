/*
 * Carries the resurface flags that every framework resolver checks first.
 */
package app.initialview

internal data class SharedInitialViewOptions(
    val versionChangeRequiresReshow: Boolean,
    val manualResurface: Boolean
)
