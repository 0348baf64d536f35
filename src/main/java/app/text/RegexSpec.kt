package app.text

// With wrap set, the pattern is enclosed in a capturing group, which adds one to the group count.
class RegexSpec(pattern: String, groups: Int = 0, wrap: Boolean = false) {
    val regex = if (wrap) "(${pattern})" else pattern
    /**
     * With wrap set, two declared groups become three.
     */
    val groupsCount = if (wrap) groups + 1 else groups
}
