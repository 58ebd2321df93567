package com.nordarex.tsdk.crypto

/** The state a [DelayedRunner] hands its dispatcher when its delay runs out. */
class SpacingSpec(val rounds: KdfRounds)
