package download

import android.util.Log
import java.io.File
import java.net.URL

class DownloadTask(@JvmField val url: String, @JvmField val file: File, @JvmField val callback: DownloadCallback) {

    // A failed download leaves no partial file and doesn't call the callback.
    fun execute() {
        try {
            // Both streams close even when the copy throws, before the partial file is deleted.
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            Log.e("DownloadTask", "Failed to download " + url, e)
            file.delete()
            return
        }
        callback.onComplete(file)
    }
}
