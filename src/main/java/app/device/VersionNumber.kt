/*
 * Represents one component of a version, held in a shared pool: create takes an instance from the
 * pool and overwrites its version, and recycle returns it. compareVersions orders components
 * numerically, falling back to string order. A "*" component or two null components count as
 * equal.
 */
package app.device

/**
 * A single pooled version component. Components are compared numerically when possible;
 * "*" equals any non-null component.
 */
internal class VersionNumber private constructor() {
    private var version: String? = null

    fun compareVersions(other: VersionNumber, operator: Operator): Int {
        // If either side is "*", the comparison result is always 0.
        if (version != WILDCARD && other.version != WILDCARD) {
            var thisVersion = version
            if (thisVersion == null && other.version == null) return 0
            if (thisVersion == null)
                // A missing component reads as "0" for less-than operators and as MAX_VERSION
                // otherwise. For example, null compared against "3" with LT gives "0" versus "3",
                // which is negative.
                thisVersion = if (operator == Operator.LTE || operator == Operator.LT)
                    "0"
                else MAX_VERSION

            val otherVersion = other.version ?: "0"

            try {

                // If either string fails Int parsing, for instance MAX_VERSION itself, ordering is
                // by string. "99999999999" versus "12" is positive because '9' sorts after '1'.
                return thisVersion.toInt().compareTo(otherVersion.toInt())
            } catch (e: NumberFormatException) {
                return thisVersion.compareTo(otherVersion)
            }

        }

        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (other is VersionNumber)
            if (other.version == version) {
                return true
            } else if (other.version == WILDCARD && version != null) {
                return true
            } else if (version == WILDCARD && other.version != null) {
                return true
            }
        return false
    }

    fun setVersion(newVersion: String?) {
        version = newVersion
    }

    override fun hashCode(): Int {
        return version?.hashCode() ?: 0
    }

    companion object {
        private const val MAX_VERSION = "99999999999"
        private const val WILDCARD = "*"
        private val pool = ObjectRecycler()
        private val creator = Creator { createInstance() }

        private fun createInstance(): VersionNumber {
            return VersionNumber()
        }

        /**
         * A pooled instance may be handed out again after recycle, so callers must not keep using
         * a number once it is recycled.
         */
        fun parse(version: String?): VersionNumber {
            val versionNumber = pool.obtain(creator) as VersionNumber
            versionNumber.setVersion(version)
            return versionNumber
        }

        fun recycle(number: VersionNumber) {
            pool.recycle(number)
        }
    }
}
