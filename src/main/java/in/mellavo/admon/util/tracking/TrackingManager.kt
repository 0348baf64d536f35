/*
 * Builds events from nine string fields, each cleaned by sanitizeTrackingField and stamped with
 * the build number, a timestamp and the cached tracking id, then hands them to TrackingDataManager
 * on a background task that saves when addTracking returns true. Calls to track or trackLatency
 * made before initialize finishes are queued as colon-joined strings under the criticalTracking
 * lock. initialize creates the managers, loads stored data, sets initDone, replays that queue and
 * then schedules a recurring sync. The lateinit managers exist only after initialize, so
 * getSyncManager must not be called before it.
 */
package `in`.mellavo.admon.util.tracking

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.model.TrackingEvent

class TrackingManager private constructor() {
    companion object {
        /**
         * Lazy delegation creates the single instance on first access, and the private constructor
         * blocks any other.
         */
        val instance: TrackingManager by lazy { TrackingManager() }
        @JvmName("instanceOf") fun getInstance(): TrackingManager = instance
    }

    private lateinit var trackingDataManager: TrackingDataManager
    private lateinit var trackingSyncManager: TrackingSyncManager
    private var initDone = false
    /**
     * "0" marks a build number not yet read; createTrackingEvent re-reads it while it still holds
     * "0".
     */
    private var versionCode: String = "0"
    /**
     * Empty means not fetched yet; only a non-empty fetched id replaces it, so once set it never
     * changes.
     */
    private var cachedTrackingId: String = ""

    fun getSyncManager(): TrackingSyncManager = trackingSyncManager


    /**
     * While the field is empty, every call queries applicationData again, so an id that appears
     * later is still picked up.
     */
    fun getCachedTrackingId(): String {
        if (cachedTrackingId.isEmpty()) {
            val fetched = AdmonMediation.instance.applicationData.cachedTrackingId
            if (fetched.isNotEmpty()) {
                cachedTrackingId = fetched
                Logger.d("Util:", "Admon: getCachedTrackingId: fetched on demand, id=$fetched")
            }
        }
        return cachedTrackingId
    }

    fun cacheTrackingId() {
        if (cachedTrackingId.isEmpty()) {
            val fetched = AdmonMediation.instance.applicationData.cachedTrackingId
            // Reached only when the field is empty, so wasEmpty is always true here.
            Logger.d("Util:", "Admon: cacheTrackingId: id=$fetched, wasEmpty=true")
            if (fetched.isNotEmpty()) {
                cachedTrackingId = fetched
            }
        }
    }

    // Events tracked before initialization, stored as colon-joined fields
    private val criticalTracking = mutableListOf<String>()

    suspend fun initialize() {
        // A repeated call returns here, so managers and loaded data are not replaced.
        if (initDone) {
            Logger.d("Util:", "Tracking: Already initialized")
            return
        }

        Logger.d("Util:", "Tracking: Initializing")


        trackingDataManager = TrackingDataManager()
        trackingSyncManager = TrackingSyncManager(trackingDataManager)


        trackingDataManager.loadData()


        versionCode = AdmonMediation.instance.applicationData.buildNumber.toString()

        // Set before the replay so that the replayed track calls take the send path instead of
        // queueing again.
        initDone = true
        processCriticalTracking()
        startSyncScheduler()

        Logger.d("Util:", "Tracking: Initialization complete")
    }

    private fun processCriticalTracking() {
        // The list is copied and cleared inside the lock and replayed outside it, because track
        // takes the same lock.
        val pending = synchronized(criticalTracking) {
            criticalTracking.toList().also { criticalTracking.clear() }
        }
        for (trackingString in pending) {
            val parts = trackingString.split(":")
            // Every queued field was sanitized, which turns ':' into '-', so a queued string
            // splits into exactly nine parts. A replayed event gets the replay time as its
            // timestamp, not the original call time.
            if (parts.size >= 9) {
                track(
                    parts[0], parts[1], parts[2], parts[3], parts[4],
                    parts[5], parts[6], parts[7], parts[8]
                )
            } else {
                Logger.w("Util:", "Tracking: Invalid critical tracking format: $trackingString")
            }
        }
    }

    private fun joinQueuedFields(vararg fields: String): String =
        fields.joinToString(":") { sanitizeTrackingField(it) }

    private fun createTrackingEvent(
        k: String, p: String, c: String, o: String, f: String,
        g: String, s: String, co: String, oid: String
    ): TrackingEvent {
        val sanitizedK = sanitizeTrackingField(k)
        val sanitizedP = sanitizeTrackingField(p)
        val sanitizedC = sanitizeTrackingField(c)
        val sanitizedO = sanitizeTrackingField(o)
        val sanitizedF = sanitizeTrackingField(f)
        val sanitizedG = sanitizeTrackingField(g)
        val sanitizedS = sanitizeTrackingField(s)
        val sanitizedCo = sanitizeTrackingField(co)
        val sanitizedOid = sanitizeTrackingField(oid)
        val timestamp = MediationUtil.getCurrentTimestamp()
        // Reads only the field and never fetches; the id is empty unless getCachedTrackingId or
        // cacheTrackingId filled it earlier.
        val trackingId = cachedTrackingId
        if (versionCode == "0") {
            versionCode = AdmonMediation.instance.applicationData.buildNumber.toString()
        }
        // Arguments are positional: versionCode, timestamp and trackingId go between s and co, so
        // this order must match the TrackingEvent constructor.
        return TrackingEvent(
            sanitizedK,
            sanitizedP,
            sanitizedC,
            sanitizedO,
            sanitizedF,
            sanitizedG,
            sanitizedS,
            versionCode,
            timestamp,
            trackingId,
            0,
            sanitizedCo,
            sanitizedOid
        )
    }


    private fun sanitizeTrackingField(input: String): String {
        // Each character outside letters, digits and _ . @ ~ # becomes '-', for example "ad
        // unit:1" becomes "ad-unit-1".
        val regex = "[^a-zA-Z0-9_.@~#]".toRegex()
        return regex.replace(input, "-")
    }

    fun track(
        k: String,
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String,
        co: String = "",
        oid: String = "",
    ) {
        // The initDone check and the enqueue share the lock used by processCriticalTracking, so an
        // event queued here is drained by that replay.
        synchronized(criticalTracking) {
            if (!initDone) {

                criticalTracking.add(joinQueuedFields(k, p, c, o, f, g, s, co, oid))
                Logger.d("Util:", "Tracking: Queuing tracking event (not initialized): $k")
                return
            }
        }

        Logger.d("Util:", "Tracking: Sending tracking: k=$k p=$p c=$c o=$o f=$f g=$g s=$s")


        val event = createTrackingEvent(k, p, c, o, f, g, s, co, oid)


        // Storage and saving run off the caller's thread, and failures reach only the error
        // callback.
        ExecutorUtil.launchDefault(
            {
                if (trackingDataManager.addTracking(event)) {
                    trackingDataManager.saveData()
                }
            },
            { e -> Logger.e("Util:", "Tracking: Failed to save tracking data", e) }
        )
    }

    fun trackLatency(
        k: String,
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String,
        co: String = "",
        oid: String = "",
    ) {
        // Same path as track, but any exception thrown while building or launching the event is
        // logged instead of reaching the caller.
        try {
            synchronized(criticalTracking) {
                if (!initDone) {
                    criticalTracking.add(joinQueuedFields(k, p, c, o, f, g, s, co, oid))
                    Logger.d("Util:", "Tracking: Queuing tracking event (not initialized): $k")
                    return
                }
            }

            Logger.d("Util:", "Tracking: Sending latency tracking: k=$k p=$p c=$c o=$o f=$f g=$g s=$s")


            val event = createTrackingEvent(k, p, c, o, f, g, s, co, oid)


            ExecutorUtil.launchDefault(
                {
                    if (trackingDataManager.addTracking(event)) {
                        trackingDataManager.saveData()
                    }
                },
                { e -> Logger.e("Util:", "Tracking: Failed to save tracking data", e) }
            )

        } catch (e: Exception) {
            Logger.e("Util:", "Tracking: Exception while sending latency tracking", e)
        }
    }


    suspend fun forceSyncToServer() {
        // Before initialize, a call only logs a warning, because trackingSyncManager does not
        // exist yet.
        if (!initDone) {
            Logger.w("Util:", "Tracking: Cannot force sync - not initialized")
            return
        }
        Logger.d("Util:", "Tracking: Force sync triggered")
        trackingSyncManager.forceSyncToServer()
    }


    private fun startSyncScheduler() {
        // syncPendingTracking runs as a routine task with 30000L as its timing argument, and its
        // failures are logged through the error callback.
        ExecutorUtil.scheduleRoutineTask(
            { trackingSyncManager.syncPendingTracking() },
            30000L,
            { e -> Logger.e("Util:", "Tracking: Scheduled sync failed", e) }
        )
    }

}
