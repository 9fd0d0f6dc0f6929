package support

import android.util.Log

/**
 * Builds the three-item list that an error reply sends back.
 */
object ErrorReplies {
    // code, message and details, the order in which reply reads an error list
    @JvmStatic
    fun wrapError(error: Throwable): List<Any?> =
        listOf(error.javaClass.simpleName, error.toString(), "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
}
