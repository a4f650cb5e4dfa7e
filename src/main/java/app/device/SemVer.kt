/*
 * Parses versions like "1.2.3-4" into a list of VersionNumber components plus an optional
 * pre-release number, and compares two of them component by component. Instances come from a
 * shared pool through parse. Recycle returns the components and the instance itself to their
 * pools, so a SemVer must not be used after it is recycled.
 */
package app.device

/**
 * Represents a version "major.minor.patch" with an optional pre-release part after "-"
 */
internal class SemVer private constructor() {

    private var parts: List<VersionNumber> = emptyList()
    private var preRelease: VersionNumber? = null

    /**
     * Compares this SemVer with another one using the specified [operator]
     * Returns:
     * - Positive value if the first version is greater than the second
     * - Negative value if the first version is less than the second
     * - Zero if the versions are equal
     */
    fun compareWith(version: SemVer, operator: Operator): Int {
        // Missing trailing components count as zero, so "1.2" and "1.2.0" compare equal. The first
        // differing component decides the result, and only when all components are equal does the
        // pre-release part, also defaulting to zero, decide.
        val maxSize = maxOf(parts.size, version.parts.size)

        for (i in 0..<maxSize) {
            val part = parts.getOrNull(i) ?: ZERO
            val otherPart = version.parts.getOrNull(i) ?: ZERO

            if (part != otherPart) {
                return part.compareVersions(otherPart, operator)
            }
        }

        val preRelease = this.preRelease ?: ZERO
        val otherPreRelease = version.preRelease ?: ZERO
        return preRelease.compareVersions(otherPreRelease, operator)
    }

    fun assign(components: List<VersionNumber>, preRelease: VersionNumber?) {
        this.parts = components
        this.preRelease = preRelease
    }

    override fun hashCode(): Int {
        return 31 * parts.hashCode() + (preRelease?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        if (other is SemVer) {
            return other.parts == parts && other.preRelease == preRelease
        }
        return super.equals(other)
    }

    companion object factory {
        private val ZERO = VersionNumber.parse("0")
        private val pool = ObjectRecycler()
        private val creator = Creator { SemVer() }

        /**
         * Parses a version string
         */
        fun parse(version: String): SemVer {
            // The limit of 2 keeps any later "-" inside the pre-release text, so "1.0-a-b" gives
            // components from "1.0" and pre-release "a-b".
            val versions = version.trim().split("-", limit = 2)
            val preRelease = versions.getOrNull(1)?.let { VersionNumber.parse(it) }
            val components = versions[0].split(".").map { VersionNumber.parse(it) }
            val instance = obtain()
            instance.assign(components, preRelease)
            return instance
        }

        fun obtain(): SemVer {
            return pool.obtain(creator) as SemVer
        }

        fun recycle(version: SemVer) {
            // Each component is released along with the instance, since parse created them for
            // this instance alone.
            version.parts.forEach { VersionNumber.recycle(it) }
            version.preRelease?.let { VersionNumber.recycle(it) }
            pool.recycle(version)
        }
    }
}
