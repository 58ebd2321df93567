/*
 * Runs on CallbackRunner and checks disposal when run, not when posted, then maps the timed record
 * into the caller's UiMessage.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.UiMessage

@Suppress("KDocUnresolvedReference")
internal class UiMessageAction(
    private val session: TransactionSession,
    private val onUiMessage: (UiMessage) -> Unit,
    private val timedRecord: TimedRecord
) : () -> Unit {

    override fun invoke() {
        if (session.active.get()) return
        onUiMessage(MessageMapper.toUiMessage(timedRecord))
    }
}
