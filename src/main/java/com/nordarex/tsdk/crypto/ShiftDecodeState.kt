package com.nordarex.tsdk.crypto

/** Working state of the shifting string-table decoder; the fields of [DecodeState]. */
class ShiftDecodeState : DecodeState()
