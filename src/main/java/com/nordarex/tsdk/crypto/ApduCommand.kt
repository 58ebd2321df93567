package com.nordarex.tsdk.crypto

/** A command APDU: [code]'s class and instruction, the two parameter bytes, optional data and Le. */
open class ApduCommand(code: CommandCode, p1: Byte, p2: Byte, data: ByteArray? = null, expectedLength: Int? = null) :
    PinPadLaunchRequestListener(code, p1.toInt(), p2.toInt(), data, expectedLength)
