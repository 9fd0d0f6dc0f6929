package camera2

import concurrent.FutureCompleter

// Updates the session config on the camera executor and completes with the update's count.
class SessionConfigUpdate(
    @JvmField val control: CaptureControl,
    @JvmField val kind: Int,
    @JvmField val completer: FutureCompleter
) : Runnable {
    override fun run() {
        // The first update completes with 1.
        completer.complete(control.updateSessionConfig())
    }
}
