/*
 * Wraps a ListenableFuture so it can be passed around as a pending result.
 */
package pending

import com.google.common.util.concurrent.ListenableFuture

class PendingResult(@JvmField val delegate: ListenableFuture<Any?>)
