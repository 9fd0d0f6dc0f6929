/*
 * Holds the still-capture task for the step that follows capture.
 */
package camera2

class PostCaptureTask(@JvmField val owner: StillCaptureTask)
