package `in`.mellavo.admon.util.tracking.model

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys as written; co and oid default to empty, so input may
 * omit them.
 */
@Serializable
data class TrackingEvent(
    val k: String,
    val p: String,
    val c: String,
    val o: String,
    val f: String,
    val g: String,
    val s: String,
    val b: String,
    val cc: Long,
    val rid: String,
    val t: Int,
    val co: String = "",
    val oid: String = ""

) {
    // Colon-joined key of the event's fields; b and t are left out.
    fun toComparisonString(): String =
        "$rid:$k:$p:$c:$o:$f:$g:$s:$co:$oid:$cc"
}
