/*
 * Stores session settings in one private SharedPreferences file and reads them back as typed
 * values that always fall back to built-in defaults. setSessionConfiguration writes every field of
 * a SessionConfiguration in a single batch, with structured parts turned into JSON by Gson. Each
 * property getter reads one key and then parses the JSON where needed. A missing key, the stored
 * null marker or a failed read all turn into that key's default.
 * revertToDefaultConfigurationForCriticalValues rewrites only the frequency cap, the ad cache and
 * the per-unit flags, leaving endpoints and labels as they were.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.content.SharedPreferences
import com.evtavio.sdk.data.responses.AdCache
import com.evtavio.sdk.data.responses.FrequencyCapConfig
import com.evtavio.sdk.data.responses.Header
import com.evtavio.sdk.data.responses.SessionAdUnitConfig
import com.evtavio.sdk.data.responses.SessionConfiguration
import com.evtavio.sdk.interfaces.utility.ISharedPreferencesUtility
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson

/**
 * Holds no cached values: every getter reads preferences again, so a write becomes visible on the
 * next property access.
 */
class SharedPreferencesUtility(private val context: Context) : ISharedPreferencesUtility {
    /**
     * Name of the preferences file shared by every read and write here; it is not reassigned
     * anywhere in this class.
     */
    private var evtavioPreferencesKey: String = "EVTAVIO_PREFERENCES"

    private val TRACKING_URL_KEY: String = "tracking_url"
    private val NON_TRACKING_URL_KEY: String = "non_tracking_url"
    private val ERROR_URL_KEY: String = "error_url"
    private val AD_REPORT_URL_KEY: String = "ad_report_url"
    private val HEADERS_KEY: String = "headers"
    private val RAISE_VOLUME_NOTICE_LABEL_KEY: String = "raise_volume_notice_label"
    private val UNMUTE_NOTICE_LABEL_KEY: String = "unmute_notice_label"
    private val RAISE_VOLUME_BUTTON_LABEL_KEY: String = "raise_volume_button_label"
    private val CLOSE_AD_BUTTON_LABEL_KEY: String = "close_ad_button_label"
    private val REPORT_AD_BUTTON_LABEL_KEY: String = "report_ad_button"
    private val REQUEST_TIMEOUT_KEY: String = "request_timeout"
    private val AD_CACHE_KEY: String = "ad_cache"
    private val OPEN_MEASUREMENT_IMPRESSION_DELAY: String = "open_measurement_impression_delay"
    private val AD_UNITS_KEY: String = "ad_units"
    private val FREQUENCY_CAP_KEY: String = "frequency_cap"

    /**
     * Marker written in place of a null string, so a stored null can be told apart from a missing
     * key. As a result, a real value equal to this text also reads back as null.
     */
    private val DEFAULT_NULLABLE_STRING: String = "null string"
    /**
     * Marker written in place of a null Int; a genuinely stored value equal to it also reads back
     * as null.
     */
    private val DEFAULT_NULLABLE_INT: Int = -197

    private val DEFAULT_TRACKING_URL: String = "https://ad-nh.tracker.example/v2/aaf/requests"
    private val DEFAULT_NON_TRACKING_URL: String = "https://ad-nh.nontrack.example/v2/aaf/requests"
    private val DEFAULT_ERROR_URL: String = "https://error.nontrack.example/v2/errors"
    private val DEFAULT_AD_REPORT_URL: String = "https://ad-report.adsdk.example/?id={{AD_ID}}"
    private val DEFAULT_HEADERS: String = "{}"
    private val DEFAULT_RAISE_VOLUME_NOTICE_LABEL: String = "Raise volume to earn your reward"
    private val DEFAULT_UNMUTE_NOTICE_LABEL: String = "Unmute phone to earn your reward"
    private val DEFAULT_RAISE_VOLUME_BUTTON_LABEL: String = "Turn Up Volume"
    private val DEFAULT_CLOSE_AD_BUTTON_LABEL: String = "Stop Ad"
    private val DEFAULT_REPORT_AD_BUTTON_LABEL: String = "Report Ad"
    private val DEFAULT_REQUEST_TIMEOUT: Int = 7000
    private val DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY: Int = 400
    private val DEFAULT_AD_CACHE: String = "null"
    private val DEFAULT_AD_UNITS: String = "[]"
    private val DEFAULT_FREQUENCY_CAP: String = "{\"duration\": 1200000}"

    /**
     * Looks the file up on every call instead of keeping a reference; MODE_PRIVATE limits access
     * to this app.
     */
    private fun getPreferenceInstance(): SharedPreferences {
        return context.getSharedPreferences(evtavioPreferencesKey, Context.MODE_PRIVATE)
    }

    /**
     * Returns defaultValue when the key is absent and null when the key holds the null marker. Any
     * exception, such as the key holding a non-string type, also gives null, and the typed getters
     * then map that null to their own default.
     */
    override fun getSharedPreferencesNullableString(key: String, defaultValue: String): String? {
        try {
            val value = getPreferenceInstance().getString(key, defaultValue)
            val shouldReturnNil = value == DEFAULT_NULLABLE_STRING
            return if (shouldReturnNil) null else value
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same scheme as the string reader: a stored marker Int or a failing read gives null, and an
     * absent key gives defaultValue.
     */
    override fun getSharedPreferencesNullableInt(key: String, defaultValue: Int): Int? {
        try {
            val value = getPreferenceInstance().getInt(key, defaultValue)
            val shouldReturnNil = value == DEFAULT_NULLABLE_INT
            return if (shouldReturnNil) null else value
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Null is stored as the marker, never as an actual null. apply updates the in-memory copy at
     * once and writes to disk in the background.
     */
    override fun setSharedPreferencesString(key: String, value: String?) {
        val editor = getPreferenceInstance().edit()
        editor.putString(key, value ?: DEFAULT_NULLABLE_STRING)
        editor.apply()
    }

    override fun setSharedPreferencesInt(key: String, value: Int?) {
        val editor = getPreferenceInstance().edit()
        editor.putInt(key, value ?: DEFAULT_NULLABLE_INT)
        editor.apply()
    }

    /**
     * Traces like the other string getters: stored null marker, then null, then
     * DEFAULT_TRACKING_URL. The default therefore covers both an absent key and an explicitly
     * cleared one.
     */
    val trackingURL: String
        get() {
            val value = getSharedPreferencesNullableString(
                TRACKING_URL_KEY,
                DEFAULT_TRACKING_URL
            )
            return value ?: DEFAULT_TRACKING_URL
        }

    val nonTrackingURL: String
        get() {
            val value =
                getSharedPreferencesNullableString(NON_TRACKING_URL_KEY, DEFAULT_NON_TRACKING_URL)
            return value ?: DEFAULT_NON_TRACKING_URL
        }

    val errorURL: String
        get() {
            val value = getSharedPreferencesNullableString(ERROR_URL_KEY, DEFAULT_ERROR_URL)
            return value ?: DEFAULT_ERROR_URL
        }

    val adReportURL: String
        get() {
            val value =
                getSharedPreferencesNullableString(AD_REPORT_URL_KEY, DEFAULT_AD_REPORT_URL)
            return value ?: DEFAULT_AD_REPORT_URL
        }

    /**
     * Expects a JSON array of Header entries. Gson returns null for null text, which becomes an
     * empty list. With duplicate keys, associate keeps the last entry, and any parse error gives
     * an empty map.
     */
    val headers: Map<String, String>
        get() {
            try {
                val rawValue =
                    getSharedPreferencesNullableString(HEADERS_KEY, DEFAULT_HEADERS)
                val unwrappedHeaders =
                    Gson().fromJson<List<Header>>(
                        rawValue,
                        object : TypeToken<List<Header>>() {
                        }.type
                    ) ?: listOf()
                val headers =
                    unwrappedHeaders.associate { header: Header -> Pair(header.key, header.value) }

                return headers
            } catch (e: Exception) {
                return mapOf()
            }
        }

    val raiseVolumeNoticeLabel: String
        get() {
            val value = getSharedPreferencesNullableString(
                RAISE_VOLUME_NOTICE_LABEL_KEY,
                DEFAULT_RAISE_VOLUME_NOTICE_LABEL
            )
            return value ?: DEFAULT_RAISE_VOLUME_NOTICE_LABEL
        }

    val unmuteNoticeLabel: String
        get() {
            val value = getSharedPreferencesNullableString(
                UNMUTE_NOTICE_LABEL_KEY,
                DEFAULT_UNMUTE_NOTICE_LABEL
            )
            return value ?: DEFAULT_UNMUTE_NOTICE_LABEL
        }

    val raiseVolumeButtonLabel: String
        get() {
            val value =
                getSharedPreferencesNullableString(
                    RAISE_VOLUME_BUTTON_LABEL_KEY,
                    DEFAULT_RAISE_VOLUME_BUTTON_LABEL
                )
            return value ?: DEFAULT_RAISE_VOLUME_BUTTON_LABEL
        }

    val closeAdButtonLabel: String
        get() {
            val value =
                getSharedPreferencesNullableString(
                    CLOSE_AD_BUTTON_LABEL_KEY,
                    DEFAULT_CLOSE_AD_BUTTON_LABEL
                )
            return value ?: DEFAULT_CLOSE_AD_BUTTON_LABEL
        }

    val reportAdButtonLabel: String
        get() {
            val value =
                getSharedPreferencesNullableString(
                    REPORT_AD_BUTTON_LABEL_KEY,
                    DEFAULT_REPORT_AD_BUTTON_LABEL
                )
            return value ?: DEFAULT_REPORT_AD_BUTTON_LABEL
        }

    /**
     * A stored marker Int reads as null here and falls back to DEFAULT_REQUEST_TIMEOUT.
     */
    val requestTimeout: Int
        get() {
            val value = getSharedPreferencesNullableInt(
                REQUEST_TIMEOUT_KEY,
                DEFAULT_REQUEST_TIMEOUT
            )
            return value ?: DEFAULT_REQUEST_TIMEOUT
        }

    /**
     * Null arises three ways: the stored null marker, a removed key whose default text "null" Gson
     * parses to null, or stored JSON null. Unlike the list getters there is no try block, so
     * malformed JSON throws to the caller.
     */
    val adCache: AdCache?
        get() {
            val value = getSharedPreferencesNullableString(AD_CACHE_KEY, DEFAULT_AD_CACHE)
            return if (value == null) null else Gson().fromJson(value, AdCache::class.java)
        }

    val omImpressionDelay: Int
        get() {
            val value = getSharedPreferencesNullableInt(
                OPEN_MEASUREMENT_IMPRESSION_DELAY,
                DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY
            )
            return value ?: DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY
        }

    /**
     * Parse errors give an empty list. revertToDefaultConfigurationForCriticalValues depends on
     * this when it rebuilds the list.
     */
    val adUnits: List<SessionAdUnitConfig>
        get() {
            try {
                val rawValue =
                    getSharedPreferencesNullableString(AD_UNITS_KEY, DEFAULT_AD_UNITS)
                val adUnits =
                    Gson().fromJson<List<SessionAdUnitConfig>>(
                        rawValue,
                        object : TypeToken<List<SessionAdUnitConfig>>() {
                        }.type
                    )

                return adUnits
            } catch (e: Exception) {
                return emptyList()
            }
        }

    /**
     * Without a stored value, the DEFAULT_FREQUENCY_CAP JSON is parsed. If parsing throws, a
     * FrequencyCapConfig built with 0 is returned instead.
     */
    val frequencyCap: FrequencyCapConfig
        get() {
            try {
                val rawValue =
                    getSharedPreferencesNullableString(FREQUENCY_CAP_KEY, DEFAULT_FREQUENCY_CAP)
                val frequencyCapConfig =
                    Gson().fromJson<FrequencyCapConfig>(
                        rawValue,
                        FrequencyCapConfig::class.java
                    )

                return frequencyCapConfig
            } catch (e: Exception) {
                return FrequencyCapConfig(0)
            }
        }

    /**
     * Writes the default texts through the marker-aware setter. For example, the ad cache becomes
     * the text "null", which the adCache getter then parses to null.
     */
    override fun revertToDefaultConfigurationForCriticalValues() {
        setSharedPreferencesString(FREQUENCY_CAP_KEY, DEFAULT_FREQUENCY_CAP)
        setSharedPreferencesString(AD_CACHE_KEY, DEFAULT_AD_CACHE)
        // Each unit keeps its id and ecpm, while available and cachingEnabled become true and
        // false. An unreadable list is written back as an empty one.
        val newAdUnits =
            this.adUnits
                .map { adUnit: SessionAdUnitConfig ->
                    adUnit.copy(
                        adUnit.id,
                        true,
                        false,
                        adUnit.ecpm
                    )
                }
        // The new list is written only after the old one has been read through adUnits, so each
        // unit's id and ecpm survive the reset.
        setSharedPreferencesString(
            AD_UNITS_KEY,
            Gson().toJson(newAdUnits)
        )
    }

    /**
     * All keys go into one editor with a single apply, so readers see the whole new configuration
     * together. Values are written directly, without the null-marker mapping that
     * setSharedPreferencesString applies.
     */
    fun setSessionConfiguration(config: SessionConfiguration) {
        val editor = getPreferenceInstance().edit()
        editor.putString(
            TRACKING_URL_KEY,
            config.endpoints.adTrackingEnabled
        )
        editor.putString(
            NON_TRACKING_URL_KEY,
            config.endpoints.adTrackingDisabled
        )
        editor.putString(ERROR_URL_KEY, config.endpoints.error)
        editor.putString(AD_REPORT_URL_KEY, config.endpoints.adReport)
        // The headers getter parses this text back as a JSON array of Header entries, so the two
        // must stay in the same shape.
        editor.putString(HEADERS_KEY, Gson().toJson(config.headers))
        editor.putString(
            RAISE_VOLUME_NOTICE_LABEL_KEY,
            config.labels.raiseVolumeNotice
        )
        editor.putString(UNMUTE_NOTICE_LABEL_KEY, config.labels.unmuteNotice)
        editor.putString(
            RAISE_VOLUME_BUTTON_LABEL_KEY,
            config.labels.raiseVolumeButton
        )
        editor.putString(CLOSE_AD_BUTTON_LABEL_KEY, config.labels.closeAdButton)
        editor.putString(REPORT_AD_BUTTON_LABEL_KEY, config.labels.reportAdButton)
        editor.putInt(REQUEST_TIMEOUT_KEY, config.requestTimeout)
        // A null adCache passes null to putString, which removes the key. The getter then falls
        // back to DEFAULT_AD_CACHE and returns null.
        editor.putString(
            AD_CACHE_KEY,
            if (config.adCache != null) Gson().toJson(config.adCache) else null
        )
        editor.putInt(
            OPEN_MEASUREMENT_IMPRESSION_DELAY,
            config.omImpressionDelay
        )
        // Stored as JSON that the adUnits getter reads back as a list of SessionAdUnitConfig.
        editor.putString(AD_UNITS_KEY, Gson().toJson(config.adUnits))
        editor.putString(FREQUENCY_CAP_KEY, Gson().toJson(config.frequencyCap))
        editor.apply()
    }
}
