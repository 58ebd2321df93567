package com.nordarex.tsdk.crypto

/** A hidden container's mode with its two bounds (-1 where unset). */
class ModeOptions(val mode: Mode, val first: Int, val second: Int)
