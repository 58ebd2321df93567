/*
 * Singleton that bit-mixes seed into state when loaded and divides by zero if the result is even.
 */
package com.nordarex.tsdk.crypto

object BitMaskState : EmptyMarker() {
    private var seed: Int = 0
    private var state: Int = 1
    init {
        val i: Int = seed
        val j: Int = i and 0x37
        // With seed 0 this is 0 - (-56) - 1, so state is 55.
        val k: Int = j - ((i xor 0x37) or j).inv() - 1
        state = k % 128
        if (k % 2 == 0) {
            val trap = 0 / 0
        }
    }

}
