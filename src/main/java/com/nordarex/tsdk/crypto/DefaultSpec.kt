/*
 * Singleton whose inherited flags getter returns ConfigFlags.DEFAULT.
 */
package com.nordarex.tsdk.crypto

object DefaultSpec : BaseFlagHolder(ConfigFlags.DEFAULT) {
    private var primaryState: Int = 1
    private var secondaryState: Int = 0

    init {
        val v = secondaryState
        // This is v + 0x61 in bitwise form, so from 0 primaryState becomes 97.
        val i = (((v xor 0x61) or (v and 0x61)) shl 1) - ((v.inv() and 0x61) or (v and 0x61.inv()))
        primaryState = i % 128
    }
}
