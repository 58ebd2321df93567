/*
 * Holds a session, code and value, forwarding them to PinpadSession.handleResult when invoked.
 */
package com.nordarex.tsdk.crypto

internal class ResultAction(
    private val session: PinpadSession,
    private val code: Int,
    private val value: Int
) : () -> Unit {
    override fun invoke() {
        PinpadSession.handleResult(session, code, value);
    }
}
