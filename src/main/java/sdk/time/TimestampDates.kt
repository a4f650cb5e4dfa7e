/*
 * Reads a protobuf Timestamp as a Date.
 */
package sdk.time

import app.util.TimestampUtils
import com.google.protobuf.Timestamp
import java.util.Date

fun Timestamp.toDate(): Date = TimestampUtils.toDate(this)
