/*
 * Receives the reply to one channel message.
 */
package channel

fun interface PendingReply {
    fun reply(result: Any?)
}
