// Stand-in for CameraX's ImageReaderProxy, which no registry here serves: only the members the app calls.
package androidx.camera.core.impl

fun interface ImageReaderProxy {
    // The newest frame, or null when none is waiting.
    fun acquireLatestImage(): AutoCloseable?

    fun interface OnImageAvailableListener {
        fun onImageAvailable(reader: ImageReaderProxy)
    }
}
