/*
 * Decides when queued tracking events are uploaded and applies the server's answer to the local
 * queue. syncPendingTracking checks the tracking id, connectivity and a throttle, then calls
 * batchAndSendTracking. That method serialises a batch of pending entries into one sanitised
 * string and sends it with a SyncDownloadCallback, which later calls handleSyncResponse or
 * isDnsError. handleSyncResponse records the server's last sync time, removes acknowledged entries
 * through TrackingDataManager and saves. syncMethodFailedCalls and lastSyncStart carry throttle
 * state between calls, and workerSyncResult and isWorkerExecuting are shared with the callback.
 */
package `in`.mellavo.admon.util.tracking

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.TrackConstants
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.DownloadManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.model.TrackingEvent
import `in`.mellavo.admon.util.tracking.model.TrackingMetadata
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Handles synchronization of tracking events with the server.
 * Manages batched network calls, error handling, and retry logic.
 */
class TrackingSyncManager(
    private val trackingDataManager: TrackingDataManager
) {
    /**
     * If present, completed with true on a successful request or on a forced call with nothing
     * pending, and with false on request failure. It is not completed when a call is skipped, is
     * throttled or finds an empty batch.
     */
    @Volatile
    var workerSyncResult: CompletableDeferred<Boolean>? = null
    /**
     * Read by SyncDownloadCallback to decide on DNS retries; this class never changes it.
     */
    @Volatile
    var isWorkerExecuting = false

    /**
     * Counts calls that did not start a sync and resets when one starts. After four such calls,
     * the next call that passes the id and connectivity check sends regardless of the throttle.
     */
    private var syncMethodFailedCalls = 0
    /**
     * Held only in memory and starts at 0, so the start-gap check passes on the first call of each
     * instance.
     */
    private var lastSyncStart = 0L

    /**
     * Main sync method - syncs pending tracking if needed.
     */
    suspend fun syncPendingTracking(fromServerAck: Boolean = false, force: Boolean = false) {
        val trackingId = TrackingManager.getInstance().getCachedTrackingId()
        val isOnline = DeviceUtil.isOnline()

        // Early return checks
        if ((trackingId.isEmpty() || !isOnline) && !force) {
            // Offline or id-less attempts also count toward the throttle bypass.
            syncMethodFailedCalls++
            Logger.d("Util:", "Tracking: TrackingSyncManager: Sync skipped - trackingId=$trackingId, online=$isOnline")
            return
        }

        // Throttling: sync only if more than 30 seconds passed since the last sync or the
        // last local update (or the local time is ahead of now), and since the last sync start
        val now = MediationUtil.getCurrentTimestamp()
        val timeSinceLastSync = now - trackingDataManager.getLastSync()
        val timeSinceLocalUpdate = now - trackingDataManager.getLocalLastSync()
        val timeSinceLastSyncStart = now - lastSyncStart

        // Example: with now=1000, last sync 990, local update 995 and last start 900, the gaps are
        // 10 and 5 and the local time is not ahead, so canSync is false despite the start gap of
        // 100.
        val canSync = (timeSinceLastSync > 30 || timeSinceLocalUpdate > 30 || trackingDataManager.getLocalLastSync() > now) &&
                (timeSinceLastSyncStart > 30)
        val pendingCount = trackingDataManager.getPendingCount()

        // A server acknowledgement, a forced call or more than three skipped calls overrides
        // throttling, but nothing is sent when the pending count is 0.
        if (pendingCount > 0 && (canSync || fromServerAck || force || syncMethodFailedCalls > 3)) {
            Logger.d("Util:", "Tracking: TrackingSyncManager: Starting sync. Pending count: $pendingCount")
            syncMethodFailedCalls = 0
            // Set before sending, so a non-overriding call within 30 of it is throttled while this
            // request is in flight.
            lastSyncStart = now
            batchAndSendTracking()
        } else {
            // Nothing pending: a waiting forced caller gets an immediate result.
            if (force && pendingCount == 0) workerSyncResult?.complete(true)
            syncMethodFailedCalls++
        }
    }

    /**
     * Batch tracking events and send to server via HTTP.
     */
    private suspend fun batchAndSendTracking() {
        val batch = trackingDataManager.getPendingTracking(500)
        if (batch.isEmpty()) {
            Logger.d("Util:", "Tracking: TrackingSyncManager: No pending tracking to sync")
            return
        }

        val trackingData = buildTrackingDataString(batch)
        // The first entry's trackId is sent as tid and is also handed to the callback.
        val firstTrackId = batch[0].trackId
        val params = buildRequestPayload(trackingData, firstTrackId, batch[0].trackingEvent)

        DownloadManager.sendInsecureRequest(
            TrackConstants.TRACK_SERVER_REST,
            "track",
            "sync",
            params.toMutableMap(),
            AdmonMediation.getInstance().applicationData.cachedUserHashParams,
            SyncDownloadCallback(this, firstTrackId)
        )
    }

    /**
     * Build tracking data string from batch.
     */
    private fun buildTrackingDataString(batch: List<TrackingMetadata>): String {
        val sb = StringBuilder()
        for (metadata in batch) {
            val te = metadata.trackingEvent
            // Entries with an empty rid fall back to the current cached tracking id.
            val rid = te.rid.ifEmpty { TrackingManager.getInstance().getCachedTrackingId() }
            // Each entry becomes twelve colon-separated fields ending in ':^', so two entries give
            // 'r1:…:x:^r2:…:y:^'.
            sb.append(rid).append(":")
                .append(te.k).append(":")
                .append(te.p).append(":")
                .append(te.c).append(":")
                .append(te.o).append(":")
                .append(te.f).append(":")
                .append(te.g).append(":")
                .append(te.s).append(":")
                .append(te.b).append(":")
                .append(te.cc).append(":")
                .append(te.oid).append(":")
                .append(te.co).append(":^")
        }
        // Sanitising the joined string keeps the ':' and '^' separators, because both are in the
        // allowed set.
        return sanitizeTrackingData(sb.toString())
    }

    /**
     * Build request payload parameters.
     */
    private fun buildRequestPayload(
        trackingData: String,
        firstTrackId: Int,
        firstEvent: TrackingEvent
    ): Map<String, String> {
        val params = mutableMapOf<String, String>()
        // rid and b are taken from the first entry only.
        val rid = firstEvent.rid.ifEmpty { TrackingManager.getInstance().getCachedTrackingId() }

        params["rid"] = rid
        params["gps"] = AdmonMediation.getInstance().applicationData.cachedSyncId
        params["gid"] = AdmonMediation.getInstance().applicationData.cachedGameId.toString()
        params["cli"] = MediationUtil.getTrackingClient().toString()
        params["or"] = "0"
        params["b"] = firstEvent.b
        params["cc_tz"] = MediationUtil.getTimezoneOffset().toString()
        params["tr"] = trackingData
        params["tid"] = firstTrackId.toString()

        return params
    }

    /**
     * Handle successful sync response from server.
     */
    suspend fun handleSyncResponse(responseData: String, expectedTrackId: Int) {
        try {
            val json = Json.parseToJsonElement(responseData).jsonObject
            // A missing 's', or any value other than "true" in any case, counts as failure, which
            // removes just one entry below.
            val success = json["s"]?.jsonPrimitive?.content?.toBoolean() ?: false
            val action = json["a"]?.jsonPrimitive?.content ?: ""

            if (action.isNotEmpty() && action != "sync") {
                Logger.d("Util:", "Tracking: TrackingSyncManager: Response action: $action")
            }

            val data = json["d"]?.jsonObject
            if (data == null) {
                Logger.w("Util:", "Tracking: TrackingSyncManager: No data in response")
                return
            }

            // A non-numeric value makes the conversion throw, and the catch logs it before
            // anything is updated or removed.
            val savedCount = data["savedCount"]?.jsonPrimitive?.content?.toInt() ?: 0
            val trackId = data["trackId"]?.jsonPrimitive?.content?.toInt() ?: 0
            val lastSync = data["lastSync"]?.jsonPrimitive?.content?.toLong() ?: 0L

            Logger.d("Util:", "Tracking: TrackingSyncManager: Sync response - success=$success, savedCount=$savedCount, trackId=$trackId")

            // Update local data
            val now = MediationUtil.getCurrentTimestamp()
            // Runs whether or not the server reported success; a missing lastSync stores 0.
            trackingDataManager.updateLastSync(lastSync, now)

            // Remove processed tracking
            if (success) {
                trackingDataManager.removeTracking(savedCount, trackId)
            } else {
                Logger.w("Util:", "Tracking: TrackingSyncManager: Server reported failure, removing 1 entry")
                // Each failed response shrinks the queue by one entry at the server's trackId.
                trackingDataManager.removeTracking(1, trackId)
            }

            // Runs only after a fully parsed response; a parse failure skips saving.
            trackingDataManager.saveData()
        } catch (e: Exception) {
            Logger.e("Util:", "Tracking: TrackingSyncManager: Failed to parse sync response", e)
        }
    }

    /**
     * Check if error is DNS-related.
     */
    fun isDnsError(error: String?): Boolean {
        if (error == null) return false

        val dnsIndicators = listOf(
            "hostname",
            "UnknownHostException",
            "DNS",
            "Unable to resolve host",
            "getaddrinfo"
        )

        // Case-insensitive substring match, so 'dns' or 'HOSTNAME' anywhere in the message counts.
        return dnsIndicators.any { error.contains(it, ignoreCase = true) }
    }

    /**
     * Replace every character outside the allowed set with '-'.
     */
    private fun sanitizeTrackingData(input: String): String {
        // Only ASCII letters, digits and _ : ^ . ~ @ # survive, so 'a b/c' becomes 'a-b-c'.
        return Regex("[^a-zA-Z0-9_:^.~@#]").replace(input, "-")
    }

    /**
     * Force sync, bypassing the tracking id and connectivity checks.
     */
    suspend fun forceSyncToServer() {
        Logger.d("Util:", "Tracking: TrackingSyncManager: Force sync triggered")
        // With nothing pending this completes workerSyncResult with true at once; otherwise the
        // callback supplies the result.
        syncPendingTracking(fromServerAck = false, force = true)
    }
}
