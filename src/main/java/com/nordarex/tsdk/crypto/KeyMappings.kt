package com.nordarex.tsdk.crypto

/** Working state of [EncryptedBlob2]'s pair decoder: the pair's position, its two characters and their table coordinates. */
class KeyMappings {
    @JvmField var pos: Int = 0
    @JvmField var curA: Char = '\u0000'
    @JvmField var curB: Char = '\u0000'
    @JvmField var idxA: Int = 0
    @JvmField var idxB: Int = 0
    @JvmField var idxC: Int = 0
    @JvmField var idxD: Int = 0
}
