/*
 * Parses a pattern and a value with SemVer.factory, compares the two parsed results for equality,
 * and gives both back to the factory.
 */
package app.device

/**
 * Matches a version value against a version pattern.
 */
internal object WildcardMatcher {

    /**
     * Returns whether [value] equals the pattern [patternStr], both trimmed before parsing.
     */
    @JvmStatic
    fun matches(patternStr: String, value: String): Boolean {
        val pattern = SemVer.factory.parse(patternStr.trim())
        val version = SemVer.factory.parse(value.trim())
        // The result is captured before recycling, since recycled objects may be reused.
        val matches = pattern == version

        SemVer.factory.recycle(pattern)
        SemVer.factory.recycle(version)
        return matches
    }
}
