/*
 * Wraps each string it receives in a StringTag and sends it to the stored Messenger as a TEXT
 * reply through TerminalService.sendReplyFor.
 */
package com.nordarex.tsdk.crypto

import android.os.Messenger

internal class TextWrapAction(
    private val service: TerminalService,
    private val messenger: Messenger,
) : (String) -> Unit {
    override fun invoke(text: String) {
        TerminalService.sendReplyFor(
            service,
            messenger,
            StringTag(text),
            MessageType.TEXT
        )
    }
}
