/*
 * Writes camera errors to the Android log at error level.
 */
package common

import android.util.Log

object CameraLog {
    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
