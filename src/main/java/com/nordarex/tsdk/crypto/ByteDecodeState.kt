package com.nordarex.tsdk.crypto

/** Working state of the byte-table string decoders; the fields of [DecodeState]. */
class ByteDecodeState : DecodeState()
