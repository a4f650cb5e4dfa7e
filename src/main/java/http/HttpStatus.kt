/*
 * The classes of HTTP status codes, one per leading digit, and the lookup from a code to its class.
 * Codes outside 100..599, such as the -1 of a request that got no answer, are UNKNOWN.
 */
package http

enum class HttpStatus {
    INFORMATIONAL,
    SUCCESS,
    REDIRECTION,
    CLIENT_ERROR,
    SERVER_ERROR,
    UNKNOWN,
}

object HttpStatusCodes {
    fun fromCode(code: Int): HttpStatus =
        when (code) {
            in 100..199 -> HttpStatus.INFORMATIONAL
            in 200..299 -> HttpStatus.SUCCESS
            in 300..399 -> HttpStatus.REDIRECTION
            in 400..499 -> HttpStatus.CLIENT_ERROR
            in 500..599 -> HttpStatus.SERVER_ERROR
            else -> HttpStatus.UNKNOWN
        }
}
