/*
 * Posts each timed record from the callback hub to CallbackRunner as a UiMessageAction, rather
 * than calling the caller's listener directly.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.UiMessage

internal class UiMessageCallback(
    private val session: TransactionSession,
    private val onUiMessage: (UiMessage) -> Unit
) : (TimedRecord) -> Unit {

    override fun invoke(record: TimedRecord) {
        @Suppress("KDocUnresolvedReference")
        CallbackRunner.post(UiMessageAction(session, onUiMessage,record))
    }
}
