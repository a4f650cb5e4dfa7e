/*
 * Checks a version against a constraint string. "**" matches everything, "&&" needs every trimmed
 * part to match, "||" needs any part to match, a single "<" or ">" comparison goes to
 * SingleRangeMatcher, and anything else goes to WildcardMatcher.
 */
package app.device

object VersionMatcher {

    @JvmStatic
    fun satisfies(pattern: String, version: String): Boolean {
        return when {
            pattern == "**" -> true
            // "&&" is checked first, so a pattern holding both operators is split only on "&&",
            // with each part passed whole to SingleRangeMatcher.
            pattern.contains("&&") -> {
                val constraints = pattern.split("&&").map { it.trim() }
                if (constraints.isEmpty()) {
                    return true
                }
                constraints.all { SingleRangeMatcher.matches(it, version) }
            }

            pattern.contains("||") -> {
                val constraints = pattern.split("||").map { it.trim() }
                if (constraints.isEmpty()) {
                    return false
                }
                constraints.any { SingleRangeMatcher.matches(it, version) }
            }

            pattern.contains(">") || pattern.contains("<") -> {
                SingleRangeMatcher.matches(pattern, version)
            }

            else -> {
                WildcardMatcher.matches(pattern, version)
            }
        }
    }
}
