/*
 * The queue of events waiting for upload, as the SDK core holds it: committed events are written
 * into it.
 */
package app.events.api

internal interface EventQueue : EventWriter
