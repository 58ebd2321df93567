/*
 * Wraps each Boolean it receives in a BoolValue and relays it to the stored Messenger through
 * TerminalService.
 */
package com.nordarex.tsdk.crypto

import android.os.Messenger

internal class BooleanAction(
    private val service: TerminalService,
    private val messenger: Messenger,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        TerminalService.relay(service, messenger, BoolValue(value))
    }
}
