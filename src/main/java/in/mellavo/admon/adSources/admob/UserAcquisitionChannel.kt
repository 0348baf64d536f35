/*
 * Maps an install source string to a channel name by lowercase substring matching; the enum values
 * supply the strings returned.
 */
package `in`.mellavo.admon.adSources.admob

enum class UserAcquisitionChannel(val value: String) {
    GOOGLE_ADS("google_ads"),
    ORGANIC("organic"),
    APPLE_SEARCH_ADS("apple_search_ads"),
    APPLOVIN("applovin"),
    UNITY("unity"),
    META("meta"),
    MINTEGRAL("mintegral"),
    MOLOCO("moloco"),
    LIFTOFF("liftoff"),
    PANGLE("pangle");

    companion object {
        /**
         * The order of checks matters: "applovin" is tested before "apple", so "AppLovin" yields
         * "applovin" rather than "apple_search_ads", and "facebook" yields "meta". Input that
         * matches nothing is returned unchanged with its case kept, so "TikTok" stays "TikTok".
         */
        fun fromNetwork(network: String): String {
            val lowercaseNetwork = network.lowercase()
            
            return when {
                lowercaseNetwork.contains("google") || 
                    lowercaseNetwork.contains("adwords") -> GOOGLE_ADS.value

                lowercaseNetwork.contains("meta") ||
                    lowercaseNetwork.contains("facebook") -> META.value

                lowercaseNetwork.contains("applovin") -> APPLOVIN.value

                lowercaseNetwork.contains("organic") -> ORGANIC.value

                lowercaseNetwork.contains("apple") -> APPLE_SEARCH_ADS.value

                lowercaseNetwork.contains("unity") -> UNITY.value

                lowercaseNetwork.contains("mintegral") -> MINTEGRAL.value

                lowercaseNetwork.contains("moloco") -> MOLOCO.value

                lowercaseNetwork.contains("liftoff") -> LIFTOFF.value

                lowercaseNetwork.contains("pangle") -> PANGLE.value

                else -> network // If no match is found, return the network as-is.
            }
        }
    }
}
