package camera2

import android.hardware.camera2.TotalCaptureResult
import app.webview.CallbackDispatcher
import concurrent.FutureCompleter
import support.FutureFactory
import webviewflutter.ResultChecks

class ResultWaiter(private val check: ResultChecks) {
    // Declared before future, whose resolver sets it.
    @JvmField var completer: FutureCompleter? = null
    @JvmField val future = FutureFactory.fromResolver(CallbackDispatcher(this, 12))

    // Returns true once a result passes the check, and the waiter is done.
    fun onCaptureResult(result: TotalCaptureResult): Boolean {
        // A failing result leaves the waiter listening for the next one.
        if (!check.test(result)) {
            return false
        }
        // The resolver ran while the future was built, so completer is set by now.
        completer!!.complete(result)
        return true
    }
}
