/*
 * Receives the result that answers a channel call.
 */
package messaging

fun interface ChannelReply {
    fun reply(result: Any?)
}
