package `in`.mellavo.admon.adTypes

import kotlin.jvm.internal.Ref

// Suspend block that continues ad unit initialization from the index held in newIndex when it runs.
internal fun AdTypeController.scheduleAdUnitInitializerBlock(
    adUnitNames: List<String>,
    newIndex: Ref.IntRef
): suspend () -> Unit = {
    scheduleAdUnitInitializer(adUnitNames, newIndex.element)
}
