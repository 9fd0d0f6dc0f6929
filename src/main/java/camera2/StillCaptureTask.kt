/*
 * Holds the settings for one still capture: the control, the scheduler, the 3A wait timeout in
 * nanoseconds and the post-capture handler.
 */
package camera2

import java.util.concurrent.ScheduledExecutorService

class StillCaptureTask(
    @JvmField val cameraControl: CaptureControl,
    @JvmField val executor: ScheduledExecutorService,
    @JvmField val timeoutNanos: Long,
    @JvmField val postCaptureHandler: Runnable
) {
    /**
     * Set once precapture has been triggered for this capture.
     */
    @JvmField var preCaptureTriggered = false
}
