/*
 * Sets up ad UI for a Context and an optional AdConfiguration. Banner listeners receive a flag, a
 * view, the ad and seven more optional views.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context
import android.view.View
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.InternalAudioAd

internal interface IUiManager {
    var onBannerDisplayed: MutableList<(Boolean, View?, InternalAudioAd, View?, View?, View?, View?, View?, View?, View?) -> Unit>
    fun initializeUiElements(context: Context, configuration: AdConfiguration?)
}
