/*
 * Produces identifiers: random longs that fit within 0 to 2^53 − 1, and lowercase random UUID
 * strings. It also makes a stable numeric id derived from a visitorId string, falling back to a
 * random long if hashing fails.
 */
package app.device

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

private val SAFE_INTEGER_RANGE = 0L..9007199254740991L

/**
 * Returns a random long within [SAFE_INTEGER_RANGE], i.e. between 0 and 2^53 - 1.
 */
internal fun Long.Companion.randomSafeLong(): Long =
    Random.nextLong(SAFE_INTEGER_RANGE.first, SAFE_INTEGER_RANGE.last + 1)

/**
 * Derives a numeric id from this visitorId: the lowest 52 bits of the first eight bytes of its
 * SHA-256 hash. Falls back to [randomSafeLong] when the hash cannot be computed.
 */
internal val String.hashVisitorId: Long
    get() = try {
        this
            .toByteArray()
            .let { MessageDigest.getInstance("SHA-256").digest(it) }
            .let { hash ->
                if (hash.size >= Long.SIZE_BYTES) {
                    // ByteBuffer reads big-endian by default, so the first hash byte becomes the
                    // most significant. The 52-bit mask keeps the result non-negative and inside
                    // the safe range.
                    ByteBuffer.wrap(hash, 0, Long.SIZE_BYTES)
                        .long
                        .and(0x000F_FFFF_FFFF_FFFF)
                } else {
                    Logger.error("SHA-256 digest was unexpectedly short for visitorId: $this")
                    Long.randomSafeLong()
                }
            }
    } catch (e: NoSuchAlgorithmException) {
        Logger.error("Error deriving PA compatible ID from visitorId: $this", e)
        Long.randomSafeLong()
    }

/**
 * Lowercasing with Locale.ROOT keeps the result independent of the device locale.
 */
internal fun randomUuid() = UUID.randomUUID().toString().lowercase(Locale.ROOT)
