/*
 * Starts a 3A wait by registering a ResultWaiter on the capture control and relays that wait's
 * outcome to the caller.
 */
package camera2

import com.google.common.util.concurrent.MoreExecutors
import concurrent.FutureCompleter
import webviewflutter.ResultChecks

class FocusMetering(private val control: CaptureControl) {

    // Completes with the first result in which 3A has converged.
    fun triggerAePreCapture(completer: FutureCompleter) {
        val waiter = ResultWaiter(ResultChecks(4))
        control.addResultListener(waiter)
        val future = waiter.future.delegate
        // The direct executor relays the waiter's value into the caller's completer on whichever
        // thread completed the waiter.
        future.addListener({ completer.complete(future.get()) }, MoreExecutors.directExecutor())
    }
}
