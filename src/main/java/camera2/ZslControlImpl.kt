/*
 * Keeps the newest frames in a ring of the given capacity.
 */
package camera2

class ZslControlImpl(capacity: Int) {
    @JvmField val imageBuffer = FrameRing(capacity)
}
