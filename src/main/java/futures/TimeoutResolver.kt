/*
 * Resolves a completer from a source future, or with null if the timeout passes first.
 */
package futures

import com.google.common.util.concurrent.MoreExecutors
import concurrent.CompleterResolver
import concurrent.FutureCompleter
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import pending.PendingResult

class TimeoutResolver(
    @JvmField val kind: Int,
    @JvmField val timeoutMillis: Long,
    @JvmField val future: PendingResult,
    @JvmField val executor: ScheduledExecutorService
) : CompleterResolver {

    override fun attachCompleter(completer: FutureCompleter): Any {
        // Two paths race here. A source that finishes first cancels the timer and passes on its
        // value. A timer that fires first completes with null. The completer keeps only the first
        // value.
        val source = future.delegate
        // Past the timeout the result is null, and the source is cancelled so that its listeners
        // still run.
        val timeout = executor.schedule({
            completer.complete(null)
            source.cancel(false)
        }, timeoutMillis, TimeUnit.MILLISECONDS)
        source.addListener({
            timeout.cancel(false)
            // A cancelled source holds no value and get would throw, so the null already set by
            // the timer stands.
            if (!source.isCancelled) completer.complete(source.get())
        }, MoreExecutors.directExecutor())
        // The returned tag only names the wait.
        return "TimeoutFuture"
    }
}
