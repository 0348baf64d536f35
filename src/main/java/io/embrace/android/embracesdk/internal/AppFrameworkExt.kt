/*
 * Maps the public app framework enum onto the internal payload enum, constant by constant.
 */
package io.embrace.android.embracesdk.internal

import io.embrace.android.embracesdk.internal.payload.AppFramework

/**
 * Exhaustive when without else, so a new public constant breaks compilation until mapped here.
 */
fun io.embrace.android.embracesdk.AppFramework.fromFramework(): AppFramework = when (this) {
    io.embrace.android.embracesdk.AppFramework.NATIVE -> AppFramework.NATIVE
    io.embrace.android.embracesdk.AppFramework.REACT_NATIVE -> AppFramework.REACT_NATIVE
    io.embrace.android.embracesdk.AppFramework.UNITY -> AppFramework.UNITY
    io.embrace.android.embracesdk.AppFramework.FLUTTER -> AppFramework.FLUTTER
}
