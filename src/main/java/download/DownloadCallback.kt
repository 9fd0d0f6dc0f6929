/*
 * Receives the file once a download has fully finished.
 */
package download

import java.io.File

fun interface DownloadCallback {
    fun onComplete(file: File)
}
