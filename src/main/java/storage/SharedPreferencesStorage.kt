/*
 * Adapter from the app's key-value interface to Android SharedPreferences. Reads go straight to
 * the matching getter, the OrNull forms check contains first, and each write opens its own editor
 * and applies it. Doubles, which SharedPreferences lacks, travel as longs through
 * doubleToRawLongBits and longBitsToDouble, so putDouble and getDouble must be used as a pair.
 */
package storage

import android.content.SharedPreferences
import app.storage.KeyValueStorage

/**
 * KeyValueStorage on one SharedPreferences file. Each put is applied at once; a double is kept as
 * the long of its bits, since SharedPreferences holds no doubles.
 */
class SharedPreferencesStorage(private val sharedPreferences: SharedPreferences) : KeyValueStorage {

    override fun getInt(key: String, defaultValue: Int): Int = sharedPreferences.getInt(key, defaultValue)

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = sharedPreferences.getBoolean(key, defaultValue)

    override fun getFloat(key: String, defaultValue: Float): Float = sharedPreferences.getFloat(key, defaultValue)

    /**
     * Reuses getDoubleOrNull, so the bit conversion sits in one place and an absent key yields the
     * default.
     */
    override fun getDouble(key: String, defaultValue: Double): Double = getDoubleOrNull(key) ?: defaultValue

    /**
     * The Java getter is typed as nullable, so the elvis supplies the non-null String this method
     * returns.
     */
    override fun getString(key: String, defaultValue: String): String = sharedPreferences.getString(key, defaultValue) ?: defaultValue

    override fun getLong(key: String, defaultValue: Long): Long = sharedPreferences.getLong(key, defaultValue)

    /**
     * contains is checked first because the getter alone cannot tell a stored 0 from a missing
     * key; a key that holds another type makes the getter throw ClassCastException.
     */
    override fun getIntOrNull(key: String): Int? = if (hasKey(key)) sharedPreferences.getInt(key, 0) else null

    override fun getBooleanOrNull(key: String): Boolean? = if (hasKey(key)) sharedPreferences.getBoolean(key, false) else null

    override fun getFloatOrNull(key: String): Float? = if (hasKey(key)) sharedPreferences.getFloat(key, 0f) else null

    /**
     * For example, putDouble(0.1) stores the long that has 0.1's bits, and this reads those bits
     * back unchanged, so the value matches exactly.
     */
    override fun getDoubleOrNull(key: String): Double? =
        if (hasKey(key)) java.lang.Double.longBitsToDouble(sharedPreferences.getLong(key, 0L)) else null

    override fun getStringOrNull(key: String): String? = if (hasKey(key)) sharedPreferences.getString(key, null) else null

    override fun getLongOrNull(key: String): Long? = if (hasKey(key)) sharedPreferences.getLong(key, 0L) else null

    override fun getKeys(): Set<String> = sharedPreferences.all.keys

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a read
     * right after the put already sees the value.
     */
    override fun putInt(key: String, value: Int) = sharedPreferences.edit().putInt(key, value).apply()

    override fun putBoolean(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()

    override fun putFloat(key: String, value: Float) = sharedPreferences.edit().putFloat(key, value).apply()

    override fun putDouble(key: String, value: Double) =
        sharedPreferences.edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()

    override fun putString(key: String, value: String) = sharedPreferences.edit().putString(key, value).apply()

    override fun putLong(key: String, value: Long) = sharedPreferences.edit().putLong(key, value).apply()

    override fun clear() = sharedPreferences.edit().clear().apply()

    override fun hasKey(key: String): Boolean = sharedPreferences.contains(key)

    override fun remove(key: String) = sharedPreferences.edit().remove(key).apply()

    override fun getSize(): Int = sharedPreferences.all.size
}
