package androidx.core.util

/** Default create function that produces no value for any key. */
val defaultCreate: (any: Any?) -> Any? = { null }
