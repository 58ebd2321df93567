/*
 * Singleton whose initializer bit-mixes seed into state and throws NullPointerException if the
 * result is even.
 */
package com.nordarex.tsdk.crypto

object BitMaskAltState : EmptyMarker() {
    private var seed: Int = 0
    private var state: Int = 1
    init {
        val i: Int = seed
        val j: Int = i and 0x57
        val k: Int = (i or 0x57) and j.inv()
        val l: Int = -(-(j shl 1))
        // With seed 0: k is 87 and l is 0, so m and state are both 87.
        val m: Int = (k and l) + (k or l)
        state = m % 128
        if (m % 2 == 0) {
            throw NullPointerException()
        }
    }

}
