/*
 * Converts between protobuf Timestamps, epoch milliseconds and Dates. Milliseconds are split into
 * whole seconds and the nanoseconds of the rest, so 1500 becomes 1 s and 500000000 ns.
 */
package app.util

import com.google.protobuf.Timestamp
import java.util.Date

object TimestampUtils {
    fun buildTimestamp(builder: Timestamp.Builder, millis: Long): Timestamp =
        builder
            .setSeconds(Math.floorDiv(millis, 1000L))
            .setNanos((Math.floorMod(millis, 1000L) * 1_000_000L).toInt())
            .build()

    fun toTimestamp(millis: Long): Timestamp = buildTimestamp(Timestamp.newBuilder(), millis)

    fun toMillis(timestamp: Timestamp): Long = timestamp.seconds * 1000L + timestamp.nanos / 1_000_000

    fun toDate(timestamp: Timestamp): Date = Date(toMillis(timestamp))
}
