/*
 * Builds a UiLayer from the supplied Context and from the container's predefined UI mediator and
 * options. Its SdkMetadata combines the container's class locator value with the SDK version
 * constant from Endpoints.
 */
package app.injection

import android.content.Context
import app.consent3.Endpoints
import uilayer.SdkMetadata
import uilayer.UiLayer

class UiLayerFactory(
    private val container: ServiceContainer,
    private val context: Context
) : () -> UiLayer {
    
    override fun invoke(): UiLayer {
        return UiLayer(
            context = context,
            sdkMetadata = SdkMetadata(container.classLocator.value, Endpoints.sdk_version),
            predefinedUIMediator = container.predefinedUIMediator,
            options = container.options
        )
    }
}
