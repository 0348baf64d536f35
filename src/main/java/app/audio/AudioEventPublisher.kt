/*
 * Registers itself on the bridge host under a fixed name when constructed. It then forwards audio
 * start and end events to SdkHolder's audio ad listener, if one is set, each inside a coroutine
 * launched on the given scope.
 */
package app.audio

import app.bridge.BridgeHost
import app.bridge.JsBridge
import app.core2.SdkHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AudioEventPublisher(jsBridge: JsBridge, private val scope: CoroutineScope) : AudioEventListener, CoroutineScope by scope {
    /**
     * The cast throws if the bridge passed in is not a BridgeHost.
     */
    init {
        (jsBridge as BridgeHost).register("HYPRAudioEventPublisherNative", this)
    }

    override fun onAudioEnd() {
        launch { SdkHolder.audioAdListener?.onAdAudioEnd() }
    }

    override fun onAudioStart() {
        launch { SdkHolder.audioAdListener?.onAdAudioStart() }
    }
}
