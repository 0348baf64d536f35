package solsavik

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel

// Skips elements while the predicate holds, then forwards the first rejected element and everything after it.
private suspend fun ProducerScope<Any?>.sendIterable(source: ReceiveChannel<Any?>, transform: suspend (Any?) -> Boolean) {
    for (element in source) {
        if (!transform(element)) {
            send(element)
            break
        }
    }
    // Resumes the same channel after the break, so elements already received are not sent again.
    for (element in source) {
        send(element)
    }
}
