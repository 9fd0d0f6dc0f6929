/*
 * Creates a settable future and lets a resolver attach its completer. An exception thrown while
 * attaching fails the future instead of escaping the call.
 */
package support

import com.google.common.util.concurrent.SettableFuture
import concurrent.CompleterResolver
import concurrent.FutureCompleter
import pending.PendingResult

object FutureFactory {
    @JvmStatic
    fun fromResolver(resolver: CompleterResolver): PendingResult {
        val future = SettableFuture.create<Any?>()
        try {
            // The tag that attachCompleter returns is not used here.
            resolver.attachCompleter(FutureCompleter(future))
        } catch (e: Exception) {
            future.setException(e)
        }
        return PendingResult(future)
    }
}
