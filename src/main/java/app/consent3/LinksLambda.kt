/*
 * Returns the links mode from the controller's general style settings.
 */
package app.consent3

class LinksLambda(private val controller: BannerController2) : () -> LinksMode {
    override fun invoke(): LinksMode {
        val settings = this.controller.styleSettings
        if (settings != null) {
            val generalStyleSettings = settings.generalStyleSettings
            if (generalStyleSettings != null) {
                val links = generalStyleSettings.links
                if (links != null) {
                    return links
                }
            }
        }
        // If styleSettings, generalStyleSettings or links is null, BOTH is returned as the
        // default.
        return LinksMode.BOTH
    }
}
