package com.nordarex.tsdk.crypto

import kotlinx.coroutines.channels.Channel

/** Owner of a processing channel: takes title margins and processes the channel's timeouts. */
internal interface ChannelHost {
    fun handleTitleMargin(channel: Channel<ProcessingTimeout>, margin: TitleMargin)

    suspend fun processChannel(
        channel: Channel<ProcessingTimeout>,
        dispatcher: SessionDispatcher,
        session: PinPadSession7,
        context: Any?
    )

    fun processingContext(): Any?

    fun currentComponent(): PendingCompletion?

    /** A component that is completed once its channel is processed. */
    interface PendingCompletion {
        fun complete()
    }
}
