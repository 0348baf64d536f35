/*
 * Merges several flows into arrays holding each flow's latest value, and calls onSuccess once
 * every flow has emitted at least once. One coroutine per flow sends indexed values into a shared
 * channel with capacity size, and the last collector to finish closes it. The receive loop drains
 * the channel in batches and updates latest per slot, then hands onSuccess either latest itself or
 * an array from pendingResult. Since latest is reused, onSuccess may see the same mutable array
 * each round.
 */
package channel.merge

import solsavik.Channel
import coroutines.CoroutineScope
import coroutines.launch
import flow.Flow
import flow.MergeScope
import java.util.concurrent.atomic.AtomicInteger

internal suspend fun CoroutineScope.mergeFlows(
    scope: MergeScope,
    flows: Array<Flow<Any?>>,
    pendingResult: () -> Array<Any?>?,
    onSuccess: suspend (MergeScope, Array<Any?>) -> Unit
) {
    val size = flows.size
    // With no flows, onSuccess is never called.
    if (size == 0) {
        return
    }

    // Slots still holding the sentinel have not received a value yet.
    val latest = Array<Any?>(size) { MergeSentinel.pending }
    val channel = Channel<IndexedValue<Any?>>(size)

    run {
        // Only the collector that brings this count to zero closes the channel, so the loop ends
        // after all flows finish, normally or by throwing.
        val remaining = AtomicInteger(size)
        for (index in 0 until size) {
            launch {
                try {
                    flows[index].collect(ChannelSender(channel, index))
                } finally {
                    if (remaining.decrementAndGet() == 0) {
                        channel.close()
                    }
                }
            }
        }
    }

    var missingCount = size
    // Round marker per slot: a second value from the same flow ends the current round.
    val seen = ByteArray(size)
    var round = 1.toByte()

    while (true) {
        // A closed, drained channel gives null and ends the merge.
        val first = channel.receiveCatching().getOrNull() ?: return
        var next: IndexedValue<Any?>? = first
        while (next != null) {
            val tuple = next
            val previous = latest[tuple.index]
            latest[tuple.index] = tuple.value
            // Each slot lowers missingCount once, on its first value.
            if (previous === MergeSentinel.pending) missingCount--

            if (seen[tuple.index] == round) break
            seen[tuple.index] = round

            // tryReceive never suspends, and null ends the batch; a repeat from one flow breaks
            // earlier, after storing its newer value.
            next = channel.tryReceive().getOrNull()
        }

        if (missingCount == 0) {
            val pending = pendingResult()
            if (pending == null) {
                onSuccess(scope, latest)
            } else {
                // Copy the latest values into the array supplied by the factory.
                latest.copyInto(pending, endIndex = size)
                onSuccess(scope, pending)
            }
        }
        // Moving the marker makes every slot's earlier mark stale without clearing seen.
        round = (round + 1).toByte()
    }
}
