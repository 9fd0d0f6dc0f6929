/*
 * Handles one incoming channel message and answers through the reply.
 */
package messaging

import channel.PendingReply

fun interface ChannelMessageHandler {
    fun onMessage(message: Any?, reply: PendingReply)
}
