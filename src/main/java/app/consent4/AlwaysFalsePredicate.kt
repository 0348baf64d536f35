/*
 * Predicate that rejects every value, null included, by returning false.
 */
package app.consent4

object AlwaysFalsePredicate : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean {
        return false
    }
}
