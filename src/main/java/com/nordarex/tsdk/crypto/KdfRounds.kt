package com.nordarex.tsdk.crypto

/** The round setting a [SpacingSpec] carries. */
enum class KdfRounds {
    DEFAULT
}
