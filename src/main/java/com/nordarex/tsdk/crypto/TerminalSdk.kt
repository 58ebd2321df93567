/*
 * Hands the public key and terminal id to PinPadLaunchRequestListener as an SDK request.
 */
package com.nordarex.tsdk.crypto

class TerminalSdk(
    terminalId: ByteArray,
    keyPair: TerminalKeyPair
) : PinPadLaunchRequestListener(
    RequestType.SDK,
    keyPair.publicKey(),
    0,
    terminalId,
    0
)
