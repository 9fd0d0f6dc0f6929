/*
 * Hands a finished download to a model task: the task gets the model, and gets the file as its
 * rule file only if the file exists.
 */
package handlers

import app.webview.Model
import app.webview.ModelTask
import download.DownloadCallback
import java.io.File

class DownloadHandler(@JvmField val task: ModelTask, @JvmField val kind: Int, @JvmField val model: Model) : DownloadCallback {
    override fun onComplete(file: File) {
        task.model = model
        task.ruleFile = if (file.exists()) file else null
    }
}
