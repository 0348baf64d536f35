package app.settings

/** Supplies the toggle arrow size from the host view's resources, in whole pixels. */
class ContextDimensionSupplier(private val host: SectionCardView) :
    () -> Int {
    /**
     * getDimension returns float pixels and toInt truncates them, so 20.75 becomes 20.
     */
    override fun invoke(): Int = host.context.resources.getDimension(R.dimen.uc_toggle_arrow_size).toInt()
}
