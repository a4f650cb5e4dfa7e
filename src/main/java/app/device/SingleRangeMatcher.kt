/*
 * Decides whether a version string satisfies one comparison such as ">=1.2.0". Both sides are
 * parsed into pooled SemVer instances and compared. Both instances go back to the pool before the
 * result is returned.
 */
package app.device

/**
 * Matches a single range constraint: >, <, >= or <=
 */
internal object SingleRangeMatcher {

    @JvmStatic
    fun matches(patternStr: String, value: String): Boolean {
        val current = SemVer.parse(value)
        val pattern = patternStr.trim()
        val operator: Operator
        val semVer: SemVer

        // The two-character operators are tested before their one-character prefixes. Any pattern
        // not starting with "<" or ">=" is treated as GT and loses its first character, so ">1.0"
        // parses "1.0".
        when {
            pattern.startsWith("<=") -> {
                operator = Operator.LTE
                semVer = SemVer.parse(pattern.drop(2))
            }

            pattern.startsWith("<") -> {
                operator = Operator.LT
                semVer = SemVer.parse(pattern.drop(1))
            }

            pattern.startsWith(">=") -> {
                operator = Operator.GTE
                semVer = SemVer.parse(pattern.drop(2))
            }

            else -> {
                operator = Operator.GT
                semVer = SemVer.parse(pattern.drop(1))
            }
        }

        val matches = when (operator) {
            Operator.LT -> current.compareWith(semVer, operator) < 0
            Operator.LTE -> current.compareWith(semVer, operator) <= 0
            Operator.GT -> current.compareWith(semVer, operator) > 0
            Operator.GTE -> current.compareWith(semVer, operator) >= 0
        }

        SemVer.recycle(semVer)
        SemVer.recycle(current)

        return matches
    }
}
