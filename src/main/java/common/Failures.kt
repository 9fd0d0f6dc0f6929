/*
 * Wraps a throwable as a failed Kotlin Result.
 */
package common

object Failures {
    @JvmStatic
    fun create(error: Throwable): Result<Any?> = Result.failure(error)
}
