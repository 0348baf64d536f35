/*
 * Groups the unmute prompt view with its text and its two action buttons.
 */
package com.evtavio.sdk.data.models

import android.view.View
import android.widget.TextView

data class UnmutePromptConfiguration(
    val unmutePrompt: View,
    val promptText: TextView,
    val raiseVolumeButton: View,
    val stopAdButton: View
)
