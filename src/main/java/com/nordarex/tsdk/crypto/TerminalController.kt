package com.nordarex.tsdk.crypto

import kotlinx.coroutines.channels.SendChannel

/** Reports a terminal operation's status changes to its listener and its outcome on a channel. */
class TerminalController(private val statusListener: StatusListener) {

    fun interface StatusListener {
        fun onStatus(event: Any?)
    }

    companion object {
        @JvmStatic
        fun getStatusListener(controller: TerminalController): StatusListener = controller.statusListener

        /** Reports [e] as the operation's failure; a closed channel drops it. */
        @JvmStatic
        fun sendFailure(controller: TerminalController, channel: SendChannel<OperationResult>, e: Exception) {
            channel.trySend(OperationResult.Failure(e))
        }
    }
}
