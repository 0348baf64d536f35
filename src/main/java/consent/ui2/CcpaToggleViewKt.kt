/*
 * Adds a horizontal row with a CCPA switch and its label to this layout, but only when the
 * listener supplies a CCPA toggle. The switch starts at the supplied initial value and reports
 * each change through onCCPAToggleChanged. The row gets page-gutter margins at the sides and
 * large-gap margins above and below.
 */
package consent.ui2

import accessibility.accessibleTouchTarget
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.widget.LinearLayoutCompat
import banner.LegalLinkListener
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.UCToggle
import theming.ConsentTheme

internal fun LinearLayoutCompat.addCCPAToggle(
    theme: ConsentTheme,
    callback: LegalLinkListener
) {
    // When no CCPA toggle is configured, nothing is added.
    callback.ccpaToggle?.let { ccpaToggle ->
        val row = LinearLayoutCompat(context)
        row.orientation = LinearLayoutCompat.HORIZONTAL
        row.gravity = Gravity.CENTER

        val toggle = UCToggle(context)
        toggle.styleToggle(theme)

        toggle.setCurrentState(ccpaToggle.initialValue)
        toggle.setListener { newState ->
            callback.onCCPAToggleChanged(newState)
        }

        val label = UCTextView(context)
        label.styleBody(theme)
        label.text = ccpaToggle.label
        // Tapping the label flips the switch as well, so the whole row acts as one control.
        label.setOnClickListener { toggle.toggle() }

        row.addView(toggle)

        // The label is the only weighted child, so weight 100 gives it all the width left over
        // after the switch, whatever the number is.
        val toggleLabelParams = LinearLayoutCompat.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 100f)
        toggleLabelParams.marginStart = resources.getDimensionPixelOffset(R.dimen.uc2_gap_small)
        toggleLabelParams.marginEnd = 0

        row.addView(label, toggleLabelParams)

        accessibleTouchTarget(toggle)
        accessibleTouchTarget(label)

        val params = LinearLayoutCompat.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        val pageGutters = resources.getDimensionPixelOffset(R.dimen.uc2_page_gutters)
        val verticalGutters = resources.getDimensionPixelOffset(R.dimen.uc2_gap_large)

        params.marginStart = pageGutters
        params.marginEnd = pageGutters
        params.topMargin = verticalGutters
        params.bottomMargin = verticalGutters
        addView(row, params)
    }
}
