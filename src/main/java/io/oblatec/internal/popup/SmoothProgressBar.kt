/*
 * A horizontal progress bar that hands animated progress changes to a SmoothHelper, which can be
 * injected through the constructor.
 */
package io.oblatec.internal.popup

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

internal class SmoothProgressBar @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = android.R.attr.progressBarStyleHorizontal,
    val smoothHelper: SmoothHelper = SmoothHelper(),
) : ProgressBar(context, attributeSet, defStyle) {
    /**
     * Smoothly update progress bar
     * */
    fun setSmoothProgress(progress: Int, duration: Long) {
        // Each value the helper reports is converted with toInt before it is applied.
        smoothHelper.setSmoothProgress(progress, duration) { value ->
            setProgress(value.toInt())
        }
    }
}
