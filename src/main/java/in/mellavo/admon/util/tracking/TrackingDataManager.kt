package `in`.mellavo.admon.util.tracking

import kotlinx.coroutines.sync.Mutex
import `in`.mellavo.admon.util.FileManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.tracking.model.TrackingDataStore
import `in`.mellavo.admon.util.tracking.model.TrackingEvent
import `in`.mellavo.admon.util.tracking.model.TrackingMetadata
import kotlin.math.min
import kotlinx.serialization.json.Json

/**
 * Manages duplicate tracking detection, persistence, and tracking batching.
 * Centralized storage for all tracking-related data.
 */
class TrackingDataManager {
    
    private var dupTrackingCount = 0
    
    @Volatile
    private var isDirty = false
    
    // Tracking state
    private var trackingDataStore = TrackingDataStore()
    
    // File persistence
    private val filename = "tracking_data.bin"
    private val saveMutex = Mutex()
    
    // Synchronization for access to trackingDataStore
    private val dataMutex = Mutex()
    
    // Duplicate tracking detection
    private val recentTrackingCache = mutableListOf<String>()  // Last 100, only the newest is compared
    private val dupTrackingMap = mutableMapOf<String, Int>()  // Duplicate counts per event key
    
    /**
     * Add tracking event to last-N circular buffer.
     * Replaces oldest entry when buffer is full (500).
     */
    private fun addToLastNTracking(event: TrackingEvent) {
        val currentList = trackingDataStore.lastNTracking
        val currentCount = trackingDataStore.lastNTrackingCount
        val newCount: Int
        
        // An over-full buffer is reset to just this event, and the count restarts at 0 rather than
        // carrying on.
        if (currentList.size > 500) {
            // If the buffer has somehow exceeded the limit,
            // clear it and start fresh.
            currentList.clear()
            currentList.add(event)
            newCount = 0
        } else {
            if (currentList.size == 500) {
                // Buffer full, replace at index (count % 500)
                currentList[currentCount % 500] = event
            } else {
                // Buffer not full, just append
                currentList.add(event)
            }
            newCount = currentCount + 1
        }
        
        trackingDataStore = trackingDataStore.copy(
            lastNTracking = currentList,
            lastNTrackingCount = newCount
        )
    }
    
    /**
     * Get the next tracking index using a circular counter (0-9999999).
     */
    private fun getNextTrackingIndex(): Int {
        val current = trackingDataStore.trackingIndex
        // Wraps to 0 after 9,999,999, so trackIds are not unique over the long run.
        val next = (current + 1) % 10_000_000
        trackingDataStore = trackingDataStore.copy(trackingIndex = next)
        return next
    }
    
    /**
     * Mark data as dirty for persistence
     */
    private fun markDirty() {
        isDirty = true
    }
    
    
    /**
     * Get last sync timestamp
     */
    fun getLastSync(): Long = trackingDataStore.lastSync
    
    /**
     * Get local last sync timestamp
     */
    fun getLocalLastSync(): Long = trackingDataStore.localLastSync
    
    /**
     * Get pending tracking count
     */
    fun getPendingCount(): Int = trackingDataStore.pendingTracking.size
    
    /**
     * Get pending tracking for sending (up to maxCount)
     * This returns a copy of the pending list's head
     */
    fun getPendingTracking(maxCount: Int): List<TrackingMetadata> {
        // maxCount must not be negative, because take throws on a negative count.
        val count = min(maxCount, trackingDataStore.pendingTracking.size)
        return trackingDataStore.pendingTracking.take(count)
    }
    
    /**
     * Load data from persistent storage
     */
    fun loadData(): Boolean {
        return try {
            val fileContent = FileManager.readFile(filename)
            // A missing or empty file, like a parse failure below, leaves a fresh empty store and
            // returns false.
            if (fileContent.isEmpty()) {
                Logger.d("Util:", "Tracking: TrackingDataManager: No persisted tracking data found")
                trackingDataStore = TrackingDataStore()
                return false
            }
            
            trackingDataStore = Json.decodeFromString(TrackingDataStore.serializer(), fileContent)
            Logger.d("Util:", "Tracking: TrackingDataManager: Loaded ${trackingDataStore.pendingTracking.size} pending tracking events")
            true
        } catch (e: Exception) {
            Logger.e("Util:", "Tracking: TrackingDataManager: Failed to load tracking data", e)
            trackingDataStore = TrackingDataStore()
            false
        }
    }
    
    /**
     * Remove up to savedCount pending tracking events,
     * only if the first pending event has the given trackId.
     */
    suspend fun removeTracking(savedCount: Int, trackId: Int) {
        dataMutex.lock(null)
        try {
            // Verify trackId matches the first pending event before removal
            if (trackingDataStore.pendingTracking.isNotEmpty()) {
                val firstId = trackingDataStore.pendingTracking[0].trackId
                // Removal only goes ahead when the head trackId matches, so a stale
                // acknowledgement cannot drop events that were never sent.
                if (firstId == trackId) {
                    // A savedCount of zero or less removes nothing but still marks the store
                    // dirty.
                    val actualCount = min(savedCount, trackingDataStore.pendingTracking.size)
                    repeat(actualCount) {
                        if (trackingDataStore.pendingTracking.isNotEmpty()) {
                            trackingDataStore.pendingTracking.removeAt(0)
                        }
                    }
                    
                    markDirty()
                    Logger.d("Util:", "Tracking: TrackingDataManager: Removed $actualCount tracking events. ${trackingDataStore.pendingTracking.size} remaining")
                } else {
                    Logger.w("Util:", "Tracking: TrackingDataManager: TrackId mismatch. Expected $trackId, got $firstId")
                }
            }
        } finally {
            dataMutex.unlock(null)
        }
    }
    
    /**
     * Save data to persistent storage
     */
    suspend fun saveData() {
        // saveMutex runs saves one at a time, so snapshots reach the file in the order they were
        // taken.
        saveMutex.lock(null)
        try {
            // isDirty is volatile so this check can run outside dataMutex; the finally block still
            // releases saveMutex on this early return.
            if (!isDirty) return
            
            try {
                // Take a snapshot under dataMutex; the file is written after releasing it
                dataMutex.lock(null)
                val snapshot = try {
                    // Cleared under dataMutex together with the snapshot, so any change made after
                    // the snapshot sets it again and is saved next time.
                    isDirty = false
                    trackingDataStore.copy(
                        pendingTracking = trackingDataStore.pendingTracking.toMutableList(),
                        lastNTracking = trackingDataStore.lastNTracking.toMutableList()
                    )
                } finally {
                    dataMutex.unlock(null)
                }

                val jsonString = Json.encodeToString(TrackingDataStore.serializer(), snapshot)
                FileManager.writeFile(filename, jsonString)
                Logger.d("Util:", "Tracking: TrackingDataManager: Saved ${snapshot.pendingTracking.size} pending tracking events")
                
            } catch (e: Exception) {
                Logger.e("Util:", "Tracking: TrackingDataManager: Failed to save tracking data", e)
                // Restored so that a later saveData retries the write.
                isDirty = true
            }
        } finally {
            saveMutex.unlock(null)
        }
    }
    
    /**
     * Update last sync timestamps
     */
    fun updateLastSync(serverLastSync: Long, localLastSync: Long) {
        trackingDataStore = trackingDataStore.copy(
            lastSync = serverLastSync,
            localLastSync = localLastSync
        )
        markDirty()
    }
    
    /**
     * Add tracking to store
     */
    suspend fun addTracking(event: TrackingEvent): Boolean {
        dataMutex.lock(null)
        try {
            // Check for duplicate tracking
            val trackingKey = event.toComparisonString()
            // Only the newest key is compared, so a repeat is caught only when it directly follows
            // the same event.
            if (recentTrackingCache.isNotEmpty() && recentTrackingCache.last() == trackingKey) {
                // Duplicate tracking, skip
                dupTrackingMap[event.k] = (dupTrackingMap[event.k] ?: 0) + 1
                dupTrackingCount++
                Logger.d("Util:", "Tracking: TrackingDataManager: Duplicate tracking detected: ${event.k}")
                return false
            }
            
            // Add to recent cache
            recentTrackingCache.add(trackingKey)
            // The oldest key is dropped to keep the cache at 100 entries.
            if (recentTrackingCache.size > 100) {
                recentTrackingCache.removeAt(0)
            }
            
            // Add to tracking list
            val metadata = TrackingMetadata(event, getNextTrackingIndex())
            trackingDataStore.pendingTracking.add(metadata)
            addToLastNTracking(event)
            
            // Mark as dirty for persistence
            markDirty()
            
            return true
        } finally {
            dataMutex.unlock(null)
        }
    }
}
