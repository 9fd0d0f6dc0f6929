/*
 * Holds the capture control and the still-capture task for an AE precapture step.
 */
package camera2

class AePreCaptureTask(@JvmField val control: CaptureControl, @JvmField val state: StillCaptureTask)
