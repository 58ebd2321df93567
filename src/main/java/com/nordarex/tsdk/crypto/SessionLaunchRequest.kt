/*
 * Builds a default-mode PinPad launch listener from the authed flow's first key and the
 * SessionCodec-encoded session.
 */
package com.nordarex.tsdk.crypto

internal class SessionLaunchRequest(session: SessionRecord?, authedFlow: SessionRecord) : PinPadLaunchRequestListener(
    LaunchModes.DEFAULT,
    authedFlow.keys()[0],
    0,
    SessionCodec.run(arrayOf(session),
    1809825886,
    -1809825886,
    System.currentTimeMillis().toInt()) as ByteArray,
    0
)
