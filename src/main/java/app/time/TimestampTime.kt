/*
 * Reads a protobuf Timestamp as epoch milliseconds.
 */
package app.time

import app.util.TimestampUtils
import com.google.protobuf.Timestamp

fun Timestamp.toEpochMillis(): Long = TimestampUtils.toMillis(this)
