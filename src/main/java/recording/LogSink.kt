/*
 * The listener that sources and bridges get from getTrackerListener. The SDK hands out an instance
 * without overrides.
 */
package recording

interface LogSink
