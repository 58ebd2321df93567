package com.nordarex.tsdk.crypto

/** Events the session timers and navigation hand to their listeners. */
enum class TintEvent { ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, TIMEOUT, NAVIGATION }
