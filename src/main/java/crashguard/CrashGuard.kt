package crashguard

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

object CrashGuard {
    /**
     * A concurrent set, so owners can fail on several threads at once.
     */
    private val crashing = ConcurrentHashMap.newKeySet<Class<*>>()

    @JvmStatic
    fun isCrashing(owner: Class<*>): Boolean = crashing.contains(owner)

    // After a failure the owner is marked, and its guarded code is skipped from then on.
    @JvmStatic
    fun handleThrowable(e: Throwable, owner: Class<*>) {
        // Nothing removes the mark, so the owner stays disabled for the life of the process.
        crashing.add(owner)
        Log.e("CrashGuard", "Disabled " + owner.name + " after a failure", e)
    }
}
