/*
 * Starts a rendering pass by building an interceptor chain at position 0 over the session's pages
 * and running it with the settings. A non-null bitmap turns the chain's filter on.
 */
package render

import android.graphics.Bitmap
import interceptor.InterceptorChain
import rendering.RenderResult
import rendering.RenderSettings
import rendertarget.RenderTarget

class BitmapRenderSuspend(
    private val settings: RenderSettings,
    private val state: Session2,
    private val target: RenderTarget,
    private val handler: MessageHandler,
    private val bitmap: Bitmap?,
) {

    suspend fun render(): RenderResult {
        val pages = state.pages
        val chain = InterceptorChain(
            sourcePath = settings,
            sourcePages = pages,
            position = 0,
            settings = settings,
            target = target,
            handler = handler,
            filterEnabled = bitmap != null,
        )
        return chain.proceed(settings)
    }
}
