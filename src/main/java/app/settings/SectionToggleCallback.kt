package app.settings

import styling.ConsentTheme

/** Rebinds the section after a toggle change and, when switched on, posts a follow-up runnable. */
class SectionToggleCallback(
    private val parent: ConsentSectionView,
    private val theme: ConsentTheme,
    private val section: SecondLayerContentSection,
    private val onToggleClick: (String) -> Unit,
) : (Boolean) -> Unit {
    override operator fun invoke(isOn: Boolean) {
        // Rebinds on every change. The runnable is posted only when switched on, so it runs after
        // the rebind.
        parent.bindSection(theme, section, onToggleClick)
        if (isOn) parent.post(LayoutRunnable(parent, 1))
    }
}
