/*
 * Builds the full-screen Compose screens that host an ad WebView, for static and MRAID ads, and
 * gates every close request on a shared boolean flow. Each screen remembers a MutableStateFlow
 * keyed on index, which starts true only when index is 0, and passes it with a guarded close
 * callback into a factory shaped like the one adWebViewRenderer returns. That factory wraps
 * AdWebViewRenderDisplay in a ComposeView, and a LaunchedEffect copies its Compose-side state into
 * the flow. Back presses and the view's close callback both check that flow, so onClose runs only
 * while it reads true.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.moloco.sdk.R
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.ActivityEffect
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.AdOverlay
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.AdChrome
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.AdControls
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.defaultAdCountdownContent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.AdController
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.AdController.AdRenderState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastPlayer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.CountdownState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderParams
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreServices.Event
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Padding around the bottom-start controls; both screens pass this same value into the factory.
 */
private val DefaultEdgeButtonsPadding = 12.dp

/**
 * Stacks three layers in one box filled with bg: the WebView host, an optional overlay, and the
 * controls pinned bottom-start, with later children drawn on top.
 */
@Composable
private fun AdWebViewRenderDisplay(
    webView: WebView,
    index: Int,
    isVisible: MutableState<Boolean>,
    onEvent: (Event.Action) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    bg: Color = Color.Black,
    content: (@Composable BoxScope.(Int, Boolean, Boolean, () -> Unit, (Event.Action) -> Unit) -> Unit)? = defaultAdCountdownContent(),
    data: AdRenderParams?,
    edgeButtonsPadding: Dp,
) {
    Box(modifier.fillMaxSize().background(bg)) {
        AdWebViewHost(
            webView,
            Modifier.fillMaxSize(),
            data,
        )

        // A null content skips the overlay entirely, and no countdown state is created. The
        // countdown is remembered per index and starts from index clamped to zero, so an index of
        // -3 becomes 0u instead of wrapping to 4294967293 when converted to UInt.
        content?.let { sceneContent ->
            val countdown = remember(index) { CountdownState(index.coerceAtLeast(0).toUInt()) }
            // The lambda given here is the only place in this function that writes isVisible,
            // setting it to true; adWebViewRenderer passes its canClose state in as isVisible.
            AdOverlay(
                countdown,
                true,
                isVisible.value,
                { isVisible.value = true },
                onClose,
                onEvent,
                sceneContent,
            )
        }

        // AdControls returns a composable that is invoked right away with this BoxScope as
        // receiver and onEvent.
        AdControls(
            Modifier
                .align(Alignment.BottomStart)
                .padding(edgeButtonsPadding),
        )(this, onEvent)
    }
}

/**
 * Returns a factory lambda rather than a view, and each call builds a fresh ComposeView. The
 * content provider is itself composable and is called inside setContent; when it returns null, the
 * overlay is dropped.
 */
fun adWebViewRenderer(
    bg: Color = Color.Black,
    content: @Composable () -> (@Composable BoxScope.(Int, Boolean, Boolean, () -> Unit, (Event.Action) -> Unit) -> Unit)? = { defaultAdCountdownContent() },
): (
    Context,
    WebView,
    Int,
    MutableStateFlow<Boolean>,
    (Event.Action) -> Unit,
    () -> Unit,
    AdRenderParams?,
    Dp,
) -> View = { context, webView, index, isVisible, onEvent, onClose, data, edgeButtonsPadding ->
    ComposeView(context).apply {
        // Every view made by this factory gets the same resource id.
        id = R.id.moloco_fullscreen_ad_view_id
        setContent {
            // Mirrors the Compose state back into the flow that guards closing.
            val canClose = remember { mutableStateOf(isVisible.value) }
            // The effect reruns whenever canClose changes and copies it into the flow. canClose is
            // seeded once from the flow, so a flow created true (index 0) stays true, while one
            // created false flips only after the overlay sets canClose. Later changes to the flow
            // are not read back into canClose.
            LaunchedEffect(canClose.value) { isVisible.value = canClose.value }
            AdWebViewRenderDisplay(
                webView = webView,
                index = index,
                isVisible = canClose,
                onEvent = onEvent,
                onClose = onClose,
                bg = bg,
                content = content(),
                data = data,
                edgeButtonsPadding = edgeButtonsPadding,
            )
        }
    }
}

/**
 * Shows a static ad. The factory-built view fills a black box, and both the back press and the
 * view's close callback go through closeStaticAdIfAllowed with the same flow.
 */
@Composable
fun StaticAdWebViewScreen(
    activity: Activity,
    webView: WebView,
    index: Int,
    onEvent: (Event.Action) -> Unit,
    onClose: () -> Unit,
    create: (
        Context,
        WebView,
        Int,
        MutableStateFlow<Boolean>,
        (Event.Action) -> Unit,
        () -> Unit,
        AdRenderParams?,
        Dp,
    ) -> View,
    data: AdRenderParams?,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // Closing is allowed right away only when there is no delay.
        val isVisible = remember(index) { MutableStateFlow(index == 0) }
        // AndroidView invokes the factory when it creates the view, so the view keeps the flow and
        // close lambda captured at that moment.
        AndroidView(
            factory = { context ->
                create(
                    context,
                    webView,
                    index,
                    isVisible,
                    onEvent,
                    { closeStaticAdIfAllowed(isVisible, onClose) },
                    data,
                    DefaultEdgeButtonsPadding,
                )
            },
        )

        // BackHandler consumes back presses while composed, so a back press while the flow is
        // false does nothing instead of leaving the screen.
        BackHandler { closeStaticAdIfAllowed(isVisible, onClose) }

        ActivityEffect(activity)
    }
}

/**
 * Shows an MRAID ad whose body follows the controller's render state. Loaded plays its value
 * through VastPlayer, WebContent builds the view through the factory, and every other state draws
 * nothing. The back press is gated the same way as on the static screen.
 */
@Composable
fun MraidAdWebViewScreen(
    activity: Activity,
    adController: AdController,
    webView: WebView,
    index: Int,
    onEvent: (Event.Action) -> Unit,
    onClose: () -> Unit,
    create: (
        Context,
        WebView,
        Int,
        MutableStateFlow<Boolean>,
        (Event.Action) -> Unit,
        () -> Unit,
        AdRenderParams?,
        Dp,
    ) -> View,
    data: AdRenderParams?,
    overlayContent: (@Composable BoxScope.(Int, Boolean, Boolean, () -> Unit, (Event.Action) -> Unit) -> Unit)?,
    decoratorContent: (@Composable BoxScope.(Int, Boolean, Boolean, () -> Unit, (Event.Action) -> Unit) -> Unit)?,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // Closing is allowed right away only when there is no delay.
        val isVisible = remember(index) { MutableStateFlow(index == 0) }
        // Every controller state change recomposes this screen, and the same value feeds both the
        // crossfade and AdChrome.
        val renderState by adController.stateFlow().collectAsState()
        // Crossfade keeps the outgoing body composed while it fades to the body for the new state.
        Crossfade(renderState) { currentState ->
            when (currentState) {
                is AdRenderState.Initial -> {}
                is AdRenderState.Empty -> {}
                is AdRenderState.Loaded -> {
                    VastPlayer(
                        currentState.value(),
                        null,
                        null,
                        Modifier.fillMaxSize(),
                    )
                }
                is AdRenderState.WebContent -> {
                    // The factory runs each time Crossfade composes a new WebContent body, and
                    // each run receives the same webView and flow.
                    AndroidView(
                        factory = { context ->
                            create(
                                context,
                                webView,
                                index,
                                isVisible,
                                onEvent,
                                { closeMraidAdIfAllowed(isVisible, onClose) },
                                data,
                                DefaultEdgeButtonsPadding,
                            )
                        },
                    )
                }
                null -> {}
                else -> {}
            }
        }

        // Placed after the crossfade so it draws above whichever body is showing.
        AdChrome(adController, renderState, decoratorContent, overlayContent)

        BackHandler { closeMraidAdIfAllowed(isVisible, onClose) }

        ActivityEffect(activity)
    }
}

/**
 * Runs onClose only if the flow reads true at the moment of the call. A false value drops the
 * request, and nothing retries it.
 */
private fun closeStaticAdIfAllowed(isVisible: MutableStateFlow<Boolean>, onClose: () -> Unit) {
    if (isVisible.value) onClose()
}

/**
 * Applies the same check for the MRAID screen's back press and factory close callback.
 */
private fun closeMraidAdIfAllowed(isVisible: MutableStateFlow<Boolean>, onClose: () -> Unit) {
    if (isVisible.value) onClose()
}
