/*
 * An error carrying a code, a message and optional details.
 */
package webviewflutter

class ApiError(@JvmField val code: String, override val message: String, @JvmField val details: Any?) : Throwable(message)
