/*
 * A CameraX capture callback that completes a future with the capture result it receives. The
 * config id is ignored, and any result after the first leaves the future unchanged.
 */
package camera2

import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraCaptureResult
import concurrent.FutureCompleter

class CompletingCaptureCallback(@JvmField val kind: Int, @JvmField val completer: FutureCompleter) : CameraCaptureCallback() {
    override fun onCaptureCompleted(captureConfigId: Int, cameraCaptureResult: CameraCaptureResult) {
        completer.complete(cameraCaptureResult)
    }
}
