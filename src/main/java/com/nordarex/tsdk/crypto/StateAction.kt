/*
 * Wraps each TimedRecord it receives in a ModelHolder2 and relays it to the stored Messenger
 * through TerminalService.
 */
package com.nordarex.tsdk.crypto

import android.os.Messenger

internal class StateAction(
    private val service: TerminalService,
    private val messenger: Messenger,
) : (TimedRecord) -> Unit {
    override fun invoke(record: TimedRecord) {
        TerminalService.relay(service, messenger, ModelHolder2(record))
    }
}
