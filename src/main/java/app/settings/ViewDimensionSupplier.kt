package app.settings

/** Supplies the toggle arrow size from this view's resources, in whole pixels. */
class ViewDimensionSupplier(private val parent: ConsentSectionView) :
    () -> Int {
    /**
     * The float pixel size is truncated, so 12.5 gives 12. It is read again on each call.
     */
    override fun invoke(): Int = parent.context.resources.getDimension(R.dimen.uc_toggle_arrow_size).toInt()
}
