/*
 * Holds one process-wide SQLDelight database and a key-value settings store, both created on the
 * first getInstance call through the platform functions createDriver and createSettings.
 * Construction also runs a one-time schema change that adds a multiplier column to
 * ImpressionLevelData, recording that it ran under "migration_column_addition" in the settings
 * store. The companion functions wrap file and settings access so that they log and return null or
 * false instead of throwing, and settings access is skipped until isInitialized is true.
 * truncateDatabase swaps the driver and database for ones opened on a fresh file.
 */
package `in`.mellavo.admon.feature

import app.storage.KeyValueStorage

import app.cash.sqldelight.db.SqlDriver

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.MainAppDatabase
import `in`.mellavo.admon.util.Logger

class DataBaseHelper {

    /**
     * Left unset when no activity is available, and reading it then throws.
     */
    lateinit var database: MainAppDatabase
    lateinit var primitiveSettings: KeyValueStorage
    private var driver: SqlDriver? = null
    /**
     * Becomes true once init finishes without an exception, even if createSettings or createDriver
     * returned null.
     */
    var isInitialized: Boolean = false

    init {
        try{
            // createSettings returns null when no activity is set, which leaves primitiveSettings
            // uninitialized.
            createSettings()?.let { primitiveSettings = it }

            driver = createDriver()
            driver?.let {
                database = MainAppDatabase(it)
                try{
                    // A migration failure is caught here, so isInitialized is still set below.
                    runMigrationFixes(it)
                }
                catch (e: Exception) {
                    Logger.e("Feature:", "HistoricalClient: DataBaseHelper failed to run Migration Fix", e)
                }
            }
            isInitialized = true
        }
        catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: DataBaseHelper initialization", e)
        }
    }

    /**
     * Without a settings store this does nothing. When the flag is already set, it returns early.
     * When calendarDay is 0, it only sets the flag. Otherwise it runs ALTER TABLE and sets the
     * flag.
     */
    private fun runMigrationFixes(driver: SqlDriver) {
        if(::primitiveSettings.isInitialized) {
            val isMultiplierColumnMigrationDone: Boolean = primitiveSettings.getBooleanOrNull("migration_column_addition") ?: false
            Logger.d("Feature:", "DataBaseHelper: migration is already applied for multiplier column")
            if (isMultiplierColumnMigrationDone) {
                return
            }
        }
        if(::primitiveSettings.isInitialized) {
            val epochDay = AdmonMediation.calendarDay()
            // A calendarDay of 0 is treated as a fresh install whose schema already has the
            // column.
            if (epochDay == 0) {
                Logger.d("Feature:", "DataBaseHelper: Fresh install detected, skipping migration (schema already has column)")
                primitiveSettings.putBoolean("migration_column_addition", true)
                return
            }
            val sql = "ALTER TABLE ImpressionLevelData ADD COLUMN multiplier REAL NOT NULL DEFAULT 1.0"
            try {
                // A null identifier and 0 parameters run the statement once with no bound
                // arguments.
                driver.execute(null, sql, 0)
                Logger.d("Feature:", "DataBaseHelper: Added missing multiplier column")
            } catch (e: Exception) {
                Logger.e("Feature:", "DataBaseHelper: column already exists", e)
            }
            // Set even when ALTER TABLE failed, so the change is not tried again on later
            // launches.
            primitiveSettings.putBoolean("migration_column_addition", true)
        }
    }

    companion object {
        private var instance: DataBaseHelper? = null

        /**
         * The first call builds the helper, so it needs the activity to be set by then, or the
         * database and settings stay unset.
         */
        fun getInstance(): DataBaseHelper {
            if (instance == null) {
                instance = DataBaseHelper()
            }
            return instance!!
        }

        /**
         * Returns null for a missing file, a missing activity or any exception.
         */
        fun getFromFile(fileName: String): String? {
            return try {
                getFromFileNative(fileName)
            }
            catch(e: Exception) {
                Logger.e("Feature:", "HistoricalClient: getFromFile: Exception: fileName:$fileName, Exception: $e", e)
                null
            }
        }

        fun getFromSettings(store: String): String? {
            try {
                val instance = getInstance()
                // primitiveSettings may still be unset when isInitialized is true; the resulting
                // exception is caught below and returns null.
                if(!instance.isInitialized) return null
                return instance.primitiveSettings.getStringOrNull(store)
            } catch (e: Exception) {
                Logger.e("Feature:", "HistoricalClient: getFromSettings: Exception: store:$store", e)
                return null
            }
        }

        /**
         * Returns false when no activity is set or the write throws.
         */
        fun saveToFile(fileName: String, content: String): Boolean {
            return try {
                saveToFileNative(fileName, content)
            }
            catch(e: Exception) {
                Logger.e("Feature:", "HistoricalClient: saveToFile: Exception: fileName:$fileName, Exception: $e", e)
                false
            }
        }

        fun saveToSettings(store: String, value: String) {
            try {
                val instance = getInstance()
                 if (!instance.isInitialized) return
                instance.primitiveSettings.putString(store, value)
            } catch (e: Exception) {
                Logger.e("Feature:", "HistoricalClient: saveToSettings: Exception: store:$store, data:$value", e)
            }
        }

        fun truncateDatabase(){
            // The open driver is closed before its file is deleted, and a new driver and database
            // are opened on the new file, so later reads and writes do not go to the deleted one.
            val helper = getInstance()
            helper.driver?.close()
            truncateDatabaseNative()
            helper.driver = createDriver()?.also { helper.database = MainAppDatabase(it) }
        }
    }

}
