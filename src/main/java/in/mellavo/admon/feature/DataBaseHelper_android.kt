/*
 * Android versions of the storage functions that DataBaseHelper calls, each taking its context
 * from AdmonMediationSettings' activity and returning null, false or nothing when that is absent.
 * The database lives in "admonData.db", the settings in the private "admon" shared preferences,
 * and plain files in the app's filesDir.
 */
package `in`.mellavo.admon.feature

import android.content.Context

import app.storage.KeyValueStorage
import storage.SharedPreferencesStorage

import app.cash.sqldelight.db.SqlDriver

import app.cash.sqldelight.driver.android.AndroidSqliteDriver

import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.MainAppDatabase

import java.io.File
import java.util.Objects

internal fun createDriver(): SqlDriver? {
    val androidContext = AdmonMediationSettings.getInstance().activity ?: return null

    // Passing the schema lets the driver create the tables on a new database file.
    return AndroidSqliteDriver(
        MainAppDatabase.Schema,
        androidContext,
        "admonData.db"
    )
}

internal fun createSettings(): KeyValueStorage? {
    val androidContext = AdmonMediationSettings.getInstance().activity ?: return null
    return SharedPreferencesStorage(
        sharedPreferences = Objects.requireNonNull(androidContext.getSharedPreferences("admon", Context.MODE_PRIVATE))
    )
}

internal fun getFromFileNative(fileName: String): String? {
    try {
        AdmonMediationSettings.getInstance().activity?.let {
            val file = File(it.filesDir, fileName)
            if (file.exists()) {
                // Reads the whole file as UTF-8 text, and exceptions fall through to the null
                // return.
                return file.readText()
            }
        }
    } catch (_: Exception) {
    }
    return null
}

internal fun saveToFileNative(fileName: String, content: String): Boolean {
    try {
        AdmonMediationSettings.getInstance().activity?.let {
            File(it.filesDir, fileName).writeText(content)
            return true
        }
    } catch (_: Exception) {
    }
    return false
}

internal fun truncateDatabaseNative() {
    val androidContext = AdmonMediationSettings.getInstance().activity ?: return
    // The caller closes the open driver before this deletes the file.
    androidContext.deleteDatabase("admonData.db")
}
