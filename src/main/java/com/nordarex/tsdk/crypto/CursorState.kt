package com.nordarex.tsdk.crypto

/** Plain cursor of the string decoders (position, index, length, current character, shift). */
class CursorState : DecodeState()
