package camera2

import java.util.ArrayDeque

class FrameRing(@JvmField val capacity: Int) {
    @JvmField val frames = ArrayDeque<AutoCloseable>()

    // A full ring closes and drops its oldest frame to make room.
    @Synchronized
    fun enqueue(image: AutoCloseable) {
        // With capacity 2, a third frame closes the first and leaves frames 2 and 3.
        if (frames.size >= capacity) {
            frames.removeFirst().close()
        }
        frames.addLast(image)
    }
}
