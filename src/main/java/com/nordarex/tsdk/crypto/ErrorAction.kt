package com.nordarex.tsdk.crypto

import android.os.Messenger

/**
 * Internal constructor, public class: other modules can invoke it but not create it.
 */
class ErrorAction internal constructor(
    private val service: TerminalService,
    private val messenger: Messenger,
) : () -> Unit {
    override fun invoke() {
        // Reports error code 10060 before relaying the default handler.
        EventBus.post(ErrorEvent(code = 10060))
        TerminalService.relay(service, messenger, DefaultHandler)
    }
}
