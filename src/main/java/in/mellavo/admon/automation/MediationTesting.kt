/*
 * Shows a four-item dialog for manual ad checks and maps the tapped item to a call on the
 * mediation instance. Placement lookups are forwarded to MediationTestingHelper.
 */
package `in`.mellavo.admon.automation

import android.app.AlertDialog
import android.content.DialogInterface
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings

class MediationTesting private constructor() {

    /**
     * Indexes follow the item order in the dialog list: 0 is the debugger, 1 interstitial, 2
     * rewarded video and 3 banner. Any other value does nothing.
     */
    private fun handleDialogSelection(which: Int) {
        when (which) {
            0 -> AdmonMediation.getInstance().mediation.showMediationDebugger()
            1 -> AdmonMediation.getInstance().mediation.showInterstitial()
            2 -> AdmonMediation.getInstance().mediation.showRewardedVideo()
            3 -> AdmonMediation.getInstance().mediation.showBanner()
        }
    }

    fun getPlacementNames(adType: String): Array<String> {
        return MediationTestingHelper.getPlacementNames(adType)
    }

    fun showMediationTestingPopup() {
        // The settings activity must be set before this call, since the non-null assertion throws
        // otherwise. The dialog is built and shown on the UI thread.
        val activity = AdmonMediationSettings.getInstance().activity!!
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Mediation Testing")
            builder.setItems(
                arrayOf("Show Debugger", "Show IT", "Show RV", "Show Banners")
            ) { dialog: DialogInterface, which: Int -> handleDialogSelection(which) }
            builder.create().show()
        }
    }
}
