/*
 * Groups the info icon and report-ad button shown with an ad.
 */
package com.evtavio.sdk.data.models

import android.widget.Button
import android.widget.ImageView

class ReportAdConfiguration(
    var infoIcon: ImageView,
    var reportAdButton: Button
)
