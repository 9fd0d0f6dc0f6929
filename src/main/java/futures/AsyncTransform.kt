/*
 * Maps an input to a pending result that may still be running.
 */
package futures

import pending.PendingResult

fun interface AsyncTransform {
    fun apply(input: Any?): PendingResult?
}
