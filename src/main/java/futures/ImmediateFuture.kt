/*
 * A shared pending result that is already done, holding null.
 */
package futures

import com.google.common.util.concurrent.Futures
import pending.PendingResult

object ImmediateFuture {
    @JvmField val NULL_FUTURE = PendingResult(Futures.immediateFuture(null))
}
