/*
 * The comparison a version range asks for.
 */
package app.device

internal enum class Operator { LT, LTE, GT, GTE }
