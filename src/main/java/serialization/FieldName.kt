package serialization

/** The JSON key of a model property; the parsers read it from the backing field. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldName(val value: String)
