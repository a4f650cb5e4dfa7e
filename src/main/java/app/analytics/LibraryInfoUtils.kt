/*
 * Formats library metadata for logs and cleans client-supplied property maps into String-to-String
 * maps. truncateValue caps value length without splitting surrogate pairs. Every dropped or
 * shortened property is reported through Logger.debug.
 */
package app.analytics

import app.device.Logger
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.LibraryInfo

internal fun LibraryInfo.describeLibraryInfo(): String = buildLibraryInfoString(this)

private fun buildLibraryInfoString(info: LibraryInfo): String =
    "LibraryInfo(name=${info.libraryName}, versionString=${info.libraryVersion}, flavor=${info.libraryPlatform}, buildNumber=${info.protocolVersion})"

/**
 * Sanitizes raw property key-value pairs for dispatch.
 *
 * Iterates through the receiver's entries and applies the following rules in order:
 * 1. Drop keys that are blank.
 * 2. Drop keys that exceed [maxKeyLength] UTF-16 code units.
 * 3. Extract a String from a String, Number or Boolean value.
 *    Drop values of any other type.
 * 4. Truncate values that exceed [maxValueLength] UTF-16 code units.
 *    Don't split a surrogate pair to avoid corrupting the string.
 * 5. Drop properties that have blank values after processing.
 *
 * @receiver the raw property map from the client
 * @param maxKeyLength maximum key length in UTF-16 code units
 * @param maxValueLength maximum value length in UTF-16 code units
 * @return a sanitized map of String to String
 */
internal fun Map<String, Any?>.sanitizeProperties(
    maxKeyLength: Int = 512,
    maxValueLength: Int = 1024,
): Map<String, String> {
  // LinkedHashMap keeps the surviving properties in the receiver's iteration order.
  val out = LinkedHashMap<String, String>()
  for ((rawKey, rawValue) in this) {
    if (rawKey.isBlank()) {
      Logger.debug("A property with a blank key was omitted.")
      continue
    }
    if (rawKey.length > maxKeyLength) {
      Logger.debug(
          "Property key \"$rawKey\" was omitted because it exceeds the $maxKeyLength UTF-16 code unit limit."
      )
      continue
    }

    // A null value falls into the else branch and is dropped as unsupported.
    val extractedValue: String? =
        when (rawValue) {
          is String -> rawValue
          is Number -> rawValue.toString()
          is Boolean -> rawValue.toString()
          else -> {
            Logger.debug(
                "Property \"$rawKey\" was omitted because its value is not a supported type (String, Number, Boolean, PropertyValue)."
            )
            null
          }
        }

    if (extractedValue == null) continue

    val (truncated, didTruncate) = extractedValue.truncateValue(maxValueLength)
    if (didTruncate) {
      Logger.debug(
          "Value for property \"$rawKey\" was truncated because it exceeded the $maxValueLength UTF-16 code unit limit."
      )
    }

    // Checked after truncation, so a whitespace-only value is dropped whether or not it was cut.
    if (truncated.isBlank()) {
      Logger.debug("Property \"$rawKey\" was omitted because its value was blank.")
      continue
    }

    out[rawKey] = truncated
  }
  return out
}

/**
 * Sanitizes the properties of an event for the unified payload, which carries string values: the
 * rules and limits of [sanitizeProperties].
 */
internal fun Map<String, Any?>.sanitizePropertiesForUPD(): Map<String, String> = sanitizeProperties()

internal fun String.truncateValue(maxLength: Int): Pair<String, Boolean> {
  // Returns the original string and false when nothing is cut; the Boolean only drives the
  // caller's log message.
  if (length <= maxLength) return this to false
  // Example: "ab" followed by one emoji is 4 code units. With maxLength 3, index 3 is the low
  // surrogate and index 2 the high one, so the cut moves to 2 and yields "ab". The maxLength > 0
  // guard keeps this[maxLength - 1] in range. With 0 the result is an empty string, which
  // sanitizeProperties then drops as blank.
  val cutAt =
      if (
          maxLength > 0 &&
              Character.isLowSurrogate(this[maxLength]) &&
              Character.isHighSurrogate(this[maxLength - 1])
      ) {
        maxLength - 1
      } else {
        maxLength
      }
  return substring(0, cutAt) to true
}
