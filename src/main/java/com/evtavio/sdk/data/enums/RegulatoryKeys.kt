package com.evtavio.sdk.data.enums

/** Default shared-preference keys under which consent platforms store regulatory values (IAB). */
internal enum class RegulatoryKeys(val key: String) {
    GppSidString("IABGPP_GppSID"),
    ContentRating("IABContentRating"),
    CoppaApplies("IABCoppaApplies"),
    GdprApplies("IABTCF_gdprApplies"),
    GppString("IABGPP_HDR_GppString"),
    TcString("IABTCF_TCString"),
    UsPrivacyString("IABUSPrivacy_String")
}
