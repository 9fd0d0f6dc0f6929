/*
 * A Runnable that unregisters a result waiter from the capture control when it runs.
 */
package camera2

class CaptureControlTask(
    @JvmField val control: CaptureControl,
    @JvmField val kind: Int,
    @JvmField val waiter: ResultWaiter
) : Runnable {
    override fun run() {
        control.removeResultListener(waiter)
    }
}
