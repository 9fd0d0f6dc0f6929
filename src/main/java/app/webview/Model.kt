package app.webview

/**
 * Holds the loaded tensors by name.
 */
class Model(@JvmField val tensors: Map<String, Tensor>) {
    companion object {
        // Names in a weights file that the model knows under another name; a null name means the
        // file can't be used. The app fills it.
        @JvmField val keyMapping = HashMap<String, String?>()
    }
}
