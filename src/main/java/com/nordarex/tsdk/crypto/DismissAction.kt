/*
 * Defers PinpadSession.dismiss on the captured session until invoked.
 */
package com.nordarex.tsdk.crypto

internal class DismissAction(private val session: PinpadSession) : () -> Unit {
    override fun invoke() {
        PinpadSession.dismiss(session);
    }
}
