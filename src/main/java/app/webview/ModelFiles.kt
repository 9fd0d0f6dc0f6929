package app.webview

import java.io.File

object ModelFiles {
    // The folder of the rule files; Android points java.io.tmpdir at the app's cache.
    @JvmStatic
    fun getDirectory(): File {
        val directory = File(System.getProperty("java.io.tmpdir"), "models")
        // mkdirs returns false rather than throwing, so a folder that already exists is fine.
        directory.mkdirs()
        return directory
    }
}
