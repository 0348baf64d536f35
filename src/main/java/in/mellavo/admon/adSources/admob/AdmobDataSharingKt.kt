/*
 * Holds the reporting endpoint used by AdmobDataSharing and shared string keys.
 */
@file:JvmName("AdmobDataSharingKt")

package `in`.mellavo.admon.adSources.admob

/**
 * Internal to the module; request URLs append "&" parameters to it.
 */
internal const val GEN_204_BASE_URL = "https://pagead2.googlesyndication.com/pagead/gen_204/?id=ampm"

const val AUCTION_CONTEXT_KEY = "auction_context"

const val DAYS_SINCE_INSTALL_KEY = "days_since_install"

const val USER_ACQUISITION_CHANNEL_KEY = "ua_channel"
