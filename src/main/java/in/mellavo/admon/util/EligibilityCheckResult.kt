/*
 * Holds an eligibility outcome; reason and reasonValue default to empty strings.
 */
package `in`.mellavo.admon.util

data class EligibilityCheckResult(
    val passed: Boolean,
    val reason: String = "",
    val reasonValue: String = "",
)
