/*
 * Pairs a consent category with its checked state and the services listed under it.
 */
package app.consent3

import app.consent.model.ConsentService
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory

data class CategoryProps(
    val category: UsercentricsCategory,
    val checked: Boolean,
    val services: List<ConsentService>
)
