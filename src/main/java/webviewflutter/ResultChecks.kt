/*
 * Decides whether a capture result shows auto-exposure, autofocus and auto white balance as
 * settled.
 */
package webviewflutter

import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult

class ResultChecks(@JvmField val kind: Int) {

    // Kind 4 is the 3A check; a state that the result doesn't report counts as settled.
    fun test(result: TotalCaptureResult): Boolean {
        val ae = result.get(CaptureResult.CONTROL_AE_STATE)
        val af = result.get(CaptureResult.CONTROL_AF_STATE)
        val awb = result.get(CaptureResult.CONTROL_AWB_STATE)
        // AE is settled when converged or flash-required, AF when locked (focused or not), and AWB
        // only when converged. For example, AE SEARCHING fails even with AF locked.
        return (ae == null || ae == CaptureResult.CONTROL_AE_STATE_CONVERGED || ae == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) &&
            (af == null || af == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || af == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) &&
            (awb == null || awb == CaptureResult.CONTROL_AWB_STATE_CONVERGED)
    }
}
