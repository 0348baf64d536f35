/*
 * Logs an "ad_impression_shown" event to Firebase Analytics for one ad unit. The bundle carries
 * the unit's id, name and loaded network from the AdUnit, plus the revenue passed in. The
 * Analytics instance is built from the activity held by AdmonMediationSettings.
 */
@file:JvmName("MultiMediationDecisionMaker_androidKt")

package `in`.mellavo.admon.multiMediation

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.model.adUnitModel.AdUnit

fun sendImpressionInfoToFirebase(adUnit: AdUnit, revenue: Double) {
    val activity = AdmonMediationSettings.instance.activity
    val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
    val bundle = Bundle().apply {
        putString("adunit_id", adUnit.adUnitId)
        putString("adunit_name", adUnit.name)
        // Revenue is sent as a string, not a number; for example 0.0015 becomes "0.0015".
        putString("publisher_revenue", revenue.toString())
        putString("currency", "")
        putString("network_name", adUnit.loadedNetwork)
        putString("precision", "")
    }
    firebaseAnalytics.logEvent("ad_impression_shown", bundle)
}
