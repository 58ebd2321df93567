package com.nordarex.tsdk.crypto

/** Position of the pairwise string decoder in its input. */
class CipherCursor {
    @JvmField var pos: Int = 0
}
