/*
 * Builds a history card from HistorySectionData and returns it without attaching it to root. The
 * title layout is inflated first: its title is styled and its second text line is hidden. A
 * separate table layout is then filled with a bordered header row and one row per history entry.
 * The finished table goes into the title layout's separator flexbox. Each inflate passes a parent
 * only to get layout parameters, so adding the views is left to the caller. An empty history gives
 * a table that holds only its header row.
 */
package app.settings

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import com.google.android.flexbox.FlexboxLayout
import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.components.UCTextView
import icons.IconProvider
import styling.ConsentTheme
import util.DensityUtils
import util.ViewInflater

/**
 * Builds the history section: a title card holding a table with a header row and one row per
 * history entry.
 */
object HistorySectionViews {
    @JvmStatic
    fun buildHistorySectionView(
        context: Context,
        root: ViewGroup,
        theme: ConsentTheme,
        historySection: HistorySectionData,
    ): View {
        val palette = theme.colorPalette
        val view = ViewInflater.getInflater(context).inflate(
            R.layout.uc_section_component_title,
            root,
            false,
        )

        // Section title; the description line stays hidden.
        val title = view.findViewById<UCTextView>(R.id.uc_section_component_title)
        title.text = historySection.title
        title.styleSmall(theme, false, false, true)
        view.findViewById<UCTextView>(R.id.uc_section_component_update_time).visibility = View.GONE

        val separator = view.findViewById<FlexboxLayout>(R.id.uc_section_separator)

        // History table with its header row.
        val table = ViewInflater.getInflater(context).inflate(
            R.layout.uc_section_component_history,
            root,
            false,
        ) as TableLayout

        val headerLayout = table.findViewById<View>(R.id.uc_section_component_history_table_header)
        val headerTopic = table.findViewById<UCTextView>(R.id.uc_section_component_history_table_header_topic)
        val headerDate = table.findViewById<UCTextView>(R.id.uc_section_component_history_table_header_date)

        // Header box with 2dp rounded corners and a 1dp border in the tabs border color; the fill
        // is set only when the palette has a layer background color, otherwise no fill color is
        // set.
        val headerBackground = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = DensityUtils.dpToPx(2, context).toFloat()
            setStroke(DensityUtils.dpToPx(1, context), palette.tabsBorderColor)
            palette.layerBackgroundColor?.let { setColor(it) }
        }
        headerLayout.background = headerBackground

        headerTopic.text = historySection.decisionLabel
        headerDate.text = historySection.dateLabel
        headerTopic.styleBody(theme)
        headerDate.styleBody(theme)

        historySection.history.forEach { entry ->
            val tableRow = ViewInflater.getInflater(context).inflate(
                R.layout.uc_section_component_history_entry,
                table,
                false,
            )

            // Each row gets a new drawable with the same 2dp corners and 1dp border; unlike the
            // header, its fill is always transparent.
            val rowBackground = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.TRANSPARENT)
                cornerRadius = DensityUtils.dpToPx(2, context).toFloat()
                setStroke(DensityUtils.dpToPx(1, context), theme.colorPalette.tabsBorderColor)
            }
            // The negative top inset draws the bordered box 2dp above the row's top edge, so its
            // top border reaches up into the row above.
            val tableBackground = InsetDrawable(rowBackground, 0, DensityUtils.dpToPx(-2, context), 0, 0)
            tableRow.background = tableBackground

            val icon = tableRow.findViewById<UCImageView>(R.id.uc_section_component_history_entry_icon)
            // A true status shows the yes icon and a false status shows the no icon.
            val drawable = if (entry.status) {
                IconProvider.getYesHistoryIcon(context)
            } else {
                IconProvider.getNoHistoryIcon(context)
            }
            icon.setImageDrawable(drawable)
            icon.styleIcon(theme)

            val topicEntry = tableRow.findViewById<UCTextView>(
                R.id.uc_section_component_history_table_entry_topic,
            )
            topicEntry.text = entry.decisionText
            topicEntry.styleBody(theme)

            val dateEntry = tableRow.findViewById<UCTextView>(
                R.id.uc_section_component_history_table_entry_date,
            )
            dateEntry.text = entry.date
            dateEntry.styleBody(theme)

            // Rows are appended after the header, in the order of historySection.history.
            table.addView(tableRow)
        }

        // The table is added only once every row is in it, as the last child of the separator.
        separator.addView(table)
        return view
    }
}
