package com.nordarex.tsdk.crypto

import kotlinx.coroutines.channels.Channel

/**
 * Hands each received [TitleMargin] to [host] together with [channel].
 */
internal class MarginHandler(private val host: ChannelHost, private val channel:Channel<ProcessingTimeout>):(TitleMargin)->Unit{

    override fun invoke(margin: TitleMargin) {
        host.handleTitleMargin(channel, margin)
    }

}
