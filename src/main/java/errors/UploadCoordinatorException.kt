/*
 * Thrown when the upload coordinator is used against its one-start, one-stop rule.
 */
package errors

class UploadCoordinatorException(message: String) : IllegalStateException(message)
