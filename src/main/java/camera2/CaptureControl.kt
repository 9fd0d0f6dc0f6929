/*
 * Passes each capture result to the registered waiters and counts session config updates. Waiters
 * are added and removed by other tasks. onCaptureCompleted drops a waiter as soon as its check
 * passes, so a waiter sees results only until its first success.
 */
package camera2

import android.hardware.camera2.TotalCaptureResult
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

class CaptureControl(@JvmField val executor: Executor) {
    @JvmField val focusMetering = FocusMetering(this)
    /**
     * A copy-on-write list iterates over a snapshot, so removing a waiter inside the loop in
     * onCaptureCompleted doesn't disturb the iteration.
     */
    @JvmField val resultListeners = CopyOnWriteArrayList<ResultWaiter>()
    @JvmField var sessionUpdates = 0

    fun addResultListener(waiter: ResultWaiter) {
        resultListeners.add(waiter)
    }

    fun removeResultListener(waiter: ResultWaiter) {
        resultListeners.remove(waiter)
    }

    // The camera hands in each capture result here; a listener that is done with it is removed.
    fun onCaptureCompleted(result: TotalCaptureResult) {
        for (waiter in resultListeners) {
            if (waiter.onCaptureResult(result)) {
                resultListeners.remove(waiter)
            }
        }
    }

    fun updateSessionConfig(): Int {
        // The counter starts at 0, so the first update on a fresh control returns 1.
        sessionUpdates++
        return sessionUpdates
    }
}
