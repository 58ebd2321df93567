package com.nordarex.tsdk.crypto

import kotlinx.coroutines.channels.Channel

/**
 * Lets [host] process [channel] with [dispatcher] and [session], then
 * completes the host's current component if it has one.
 */
internal suspend fun ChannelWorker(
    host: ChannelHost,
    channel: Channel<ProcessingTimeout>,
    dispatcher: SessionDispatcher,
    session: PinPadSession7,
) {
    host.processChannel(channel, dispatcher, session, host.processingContext())

    val bridge = host.currentComponent() ?: return

    bridge.complete()
}
