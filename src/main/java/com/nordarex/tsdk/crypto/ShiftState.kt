package com.nordarex.tsdk.crypto

/** The plain decode state under the name some decoders use; it is a [DecodeState]. */
class ShiftState : DecodeState()
