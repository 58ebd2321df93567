/*
 * Captures a session and x, y coordinates, passing them to PinpadSession.setCoordinates when
 * invoked.
 */
package com.nordarex.tsdk.crypto

internal class CoordinateAction(
    private val session: PinpadSession,
    private val x: Float,
    private val y: Float
) : () -> Unit {
    override fun invoke() {
        PinpadSession.setCoordinates(session, x, y);
    }
}
