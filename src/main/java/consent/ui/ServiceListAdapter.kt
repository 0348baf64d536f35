/*
 * Renders a fixed list of CookieInfo entries as themed cards in a RecyclerView. onCreateViewHolder
 * inflates uc_dialog_list_item into a ServiceViewHolder, whose init applies the theme styling
 * once. onBindViewHolder then only swaps in the title and description for each position.
 */
package consent.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.consent.model.CookieInfo
import com.usercentrics.sdk.ui.components.UCTextView
import gf.dpToPx
import gf.inflate
import sf.ConsentTheme

internal class ServiceListAdapter(
  private val theme: ConsentTheme,
  private val services: List<CookieInfo>
) : RecyclerView.Adapter<ServiceListAdapter.ServiceViewHolder>() {

  override fun getItemCount(): Int {
    return services.size
  }

  override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
    val service = services[position]
    holder.bindHolder(service)
  }

  /**
   * viewType is ignored, so every row shares one layout and one holder type.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
    val layoutId = R.layout.uc_dialog_list_item
    val view = parent.inflate(layoutId)
    return ServiceViewHolder(theme, view)
  }

  internal class ServiceViewHolder(
    theme: ConsentTheme,
    view: View
  ) : RecyclerView.ViewHolder(view) {

    /**
     * The init block reads these lazy views first, so each lookup runs once when the holder is
     * created and is reused on every rebind.
     */
    private val titleView by lazy {
      view.findViewById<UCTextView>(R.id.uc_element_service_title)
    }
    private val borderView by lazy {
      view.findViewById<View>(R.id.uc_element_service_border)
    }
    private val descriptionView by lazy {
      view.findViewById<UCTextView>(R.id.uc_element_service_description)
    }

    init {
      titleView.styleSmall(theme)
      descriptionView.styleSmall(theme)

      theme.colorPalette.layerBackgroundColor?.let {
        titleView.setBackgroundColor(it.toInt())
      }
      // Built per holder, so each card owns its own drawable, filled with the layer color and
      // outlined in tabsBorderColor.
      val background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // falls back to white when layerBackgroundColor is not set
        val backgroundColor = theme.colorPalette.layerBackgroundColor?.toInt() ?: Color.WHITE
        setColor(backgroundColor)
        setStroke(
          1.dpToPx(view.context),
          theme.colorPalette.tabsBorderColor
        )
      }
      view.background = background
      borderView.setBackgroundColor(theme.colorPalette.tabsBorderColor)
    }

    /**
     * Overwrites both texts on each bind, so a recycled holder keeps nothing from its previous
     * entry.
     */
    fun bindHolder(cookieInfo: CookieInfo) {
      titleView.text = cookieInfo.title
      // Each content string becomes one line, and an empty list leaves the description blank.
      descriptionView.text = cookieInfo.content.joinToString("\n")
    }
  }
}
