package camera2

import android.hardware.camera2.TotalCaptureResult
import concurrent.FutureCompleter

class RequestCompleteListener {
    @JvmField var completer: FutureCompleter? = null

    // The camera calls this when the capture request completes.
    fun onRequestCompleted(result: TotalCaptureResult) {
        // completer must be set before the camera reports, or this throws.
        completer!!.complete(result)
    }
}
