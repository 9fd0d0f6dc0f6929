package app.webview

import java.io.File

// A task served by the model download; it receives the model and its rule file, if any.
class ModelTask(@JvmField val name: String, @JvmField val version: Int, @JvmField val ruleUrl: String?) {
    /**
     * Both stay null until a finished download sets them.
     */
    @JvmField var model: Model? = null
    @JvmField var ruleFile: File? = null
}
