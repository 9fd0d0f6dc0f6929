// Stand-in for CameraX's capture config builder, which no registry here serves: it keeps the callbacks
// that the camera calls when the capture completes.
package androidx.camera.core.impl

import camera2.RequestCompleteListener

class Q_2 {
    @JvmField val callbacks = ArrayList<RequestCompleteListener>()

    fun b(callback: RequestCompleteListener) {
        callbacks.add(callback)
    }
}
