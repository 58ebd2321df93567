package com.nordarex.tsdk.crypto

/**
 * A request built from the first two bytes of [bs].
 */
class LaunchRequestBuilder(bs: ByteArray) :
    ApduCommand(CommandCode.LAUNCH, bs[0], bs[1], expectedLength = 0)
