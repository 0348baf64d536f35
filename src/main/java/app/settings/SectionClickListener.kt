/*
 * Click listeners that each take their targets at construction and forward a click to one of them.
 * The targets are a service callback given an entry id, a legal link listener, two static handlers
 * that also receive the clicked view, the header view model for links, and a language popup. None
 * of them keeps state beyond its constructor arguments.
 */
package app.settings

import android.view.View
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.inmobi.media.W6
import com.inmobi.media.x7_2
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import legal.LegalLinkListener
import model.LegalLink
import popup.LanguagePopup
import styling.ConsentTheme

/** Passes the entry id to the optional service click callback. */
class SectionClickListener(
    private val onToggleClick: ((String) -> Unit)?,
    private val model: ToggleEntryModel,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With a null callback the click is ignored.
        onToggleClick?.invoke(model.id)
    }
}

class LegalLinkClickListener(
    private val listener: LegalLinkListener,
    private val legalLink: LegalLink,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Every click sends the same held link.
        listener.onLegalLinkClick(legalLink)
    }
}

class RequiredInformationClickListener(
    private val activity: DraraTixRequiredInformationActivity,
    private val items: List<*>,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Forwards the activity, its items and the clicked view to the activity's static a.
        DraraTixRequiredInformationActivity.a(activity, items, view)
    }
}

class InMobiClickListener(
    private val host: x7_2,
    private val item: W6,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Passes the host, the item and the clicked view to x7_2.a.
        x7_2.a(host, item, view)
    }
}

class HeaderLinkClickListener(
    private val header: UCSecondLayerHeader,
    private val legalLink: LegalLink,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The link is routed through the header's view model, not through a separate listener.
        header.viewModel.onLinkClick(legalLink)
    }
}

/** Opens the language popup when more than zero languages are available. */
class LanguageClickListener(
    private val header: UCSecondLayerHeader,
    private val theme: ConsentTheme,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // When the view model holds no language data, the click does nothing.
        val language = header.viewModel.language ?: return
        val available = language.available
        if (available.isNotEmpty()) {
            val isoCode = language.selected.isoCode
            // The popup is anchored to the clicked view and receives the available list and the
            // current iso code; the chosen language is handed back to header.onLanguageSelected.
            LanguagePopup(header.context, theme)
                .setLanguageSelectedListener(header::onLanguageSelected)
                .show(view!!, available, isoCode)
        }
    }
}
