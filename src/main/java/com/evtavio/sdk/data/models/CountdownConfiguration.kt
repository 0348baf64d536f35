/*
 * Groups the text view and progress bar used to show an ad countdown.
 */
package com.evtavio.sdk.data.models

import android.widget.ProgressBar
import android.widget.TextView

class CountdownConfiguration(
    var countdownText: TextView,
    var timerFill: ProgressBar
)
