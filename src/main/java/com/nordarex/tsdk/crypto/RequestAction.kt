/*
 * Wraps each record it receives in a SessionHandle and relays it to the stored Messenger through
 * TerminalService.
 */
package com.nordarex.tsdk.crypto

import android.os.Messenger

internal class RequestAction(
    private val service: TerminalService,
    private val messenger: Messenger,
) : (AbstractRecord) -> Unit {
    override fun invoke(record: AbstractRecord) {
        TerminalService.relay(service, messenger, SessionHandle(record))
    }
}
