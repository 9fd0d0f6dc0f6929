package camera2

import concurrent.FutureCompleter

class CompletingCaptureCallback(@JvmField val kind: Int, completer: FutureCompleter) : RequestCompleteListener() {
    init {
        this.completer = completer
    }
}
