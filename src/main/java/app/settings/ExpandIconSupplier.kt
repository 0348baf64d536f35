package app.settings

import android.graphics.drawable.Drawable
import icons.IconProvider

/** Supplies the expand icon for this view (nullable, fed into `setImageDrawable`). */
class ExpandIconSupplier(private val parent: ConsentSectionView) :
    () -> Drawable? {
    /**
     * The icon is looked up on each call using the view's context, and may be null.
     */
    override fun invoke(): Drawable? = IconProvider.getExpandIcon(parent.context)
}
