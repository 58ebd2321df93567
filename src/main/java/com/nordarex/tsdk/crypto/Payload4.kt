package com.nordarex.tsdk.crypto

/** States a terminal session is driven through. */
enum class Payload4 { ONE, TWO, THREE, FOUR, FIVE, SIX, ACTIVATED, FINISHED, STOPPED }
