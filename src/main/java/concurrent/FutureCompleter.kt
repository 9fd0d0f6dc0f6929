/*
 * Completes a settable future. After the first value, later values are ignored.
 */
package concurrent

import com.google.common.util.concurrent.SettableFuture

class FutureCompleter(private val future: SettableFuture<Any?>) {
    fun complete(value: Any?) {
        future.set(value)
    }
}
