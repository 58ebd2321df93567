/*
 * Stores six byte arrays and exposes them through the getters partA to partF, which all go through
 * one static dispatch. Each getter passes the instance, a constant pair and its identity hash.
 * dispatch folds these with bitwise terms into a selector: 1 to 5 map to readC, readE, readD,
 * readB and readF, and any other value maps to readA. Before returning its field, each reader
 * advances one of two shared counters, guardA or guardB, and checks that counter's parity.
 */
package com.nordarex.tsdk.crypto

/**
 * Holds six byte arrays, each read through [dispatch].
 */
sealed class ScaleKeys(
    private val bytesA: ByteArray,
    private val bytesB: ByteArray,
    private val bytesC: ByteArray,
    private val bytesD: ByteArray,
    private val bytesE: ByteArray,
    private val bytesF: ByteArray
) {
    companion object {
        /**
         * guardA always stays even and guardB always stays odd. readA, readB, readC and readF set
         * guardA to guardB plus an odd number, mod 128, and readD and readE set guardB to guardA
         * plus an odd number, mod 128. Since every sum and remainder here is non-negative, the
         * parity holds and every reader's check passes.
         */
        private var guardA = 0
        private var guardB = 1

        private fun readA(args: Array<Any?>): Any? {
            val scale = args[0] as ScaleKeys
            val i = guardB + 67
            guardA = i % 128
            val result = scale.bytesA
            // Because guardB is odd, adding 67 gives an even i, so the division is never reached.
            // From the start state, i is 1 + 67 = 68.
            if (i % 2 != 0) {
                15 / 0
            }
            return result
        }

        private fun readB(args: Array<Any?>): Any? {
            val scale = args[0] as ScaleKeys
            val i = guardB + 23
            guardA = i % 128
            val result = scale.bytesB
            if (i % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }

        private fun readC(args: Array<Any?>): Any? {
            val scale = args[0] as ScaleKeys
            val i = guardB + 21
            guardA = i % 128
            val result = scale.bytesC
            if (i % 2 == 0) {
                return result
            } else {
                throw NullPointerException()
            }
        }

        private fun readD(args: Array<Any?>): Any? {
            val scale = args[0] as ScaleKeys
            // start is read once, so both sums use the same guardA. With guardA at 0, i1 is 89,
            // which is odd, so bytesD is returned and guardB ends at 89.
            val start = guardA
            val i = start + 113
            guardB = i % 128
            val result = scale.bytesD
            val i1 = start + 89
            guardB = i1 % 128
            if (i1 % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }

        private fun readE(args: Array<Any?>): Any? {
            val scale = args[0] as ScaleKeys
            val i = guardA + 83
            guardB = i % 128
            val result = scale.bytesE
            if (i % 2 != 0) {
                return result
            } else {
                throw NullPointerException()
            }
        }

        private fun readF(args: Array<Any?>): Any? {
            val scale = args[0] as ScaleKeys
            val start = guardB
            val i = start + 19
            guardA = i % 128
            val result = scale.bytesF
            // Both checks pass together. From guardB 1, i is 20 and i1 is 92, so guardA ends at
            // 92.
            if (i % 2 == 0) {
                val i1 = start + 91
                guardA = i1 % 128
                if (i1 % 2 == 0) {
                    return result
                }
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val i3 = i.inv()
            val i4 = i * -419 + i1 * 421 + (i1 or i2).inv() * 420 + (i1 or i3) * -420 + ((i3 or i1.inv()).inv() or (i1 or i2.inv()).inv()) * 420

            // Any selector outside 1 to 5, including negative values, falls through to readA.
            return when (i4) {
                1 -> readC(args)
                2 -> readE(args)
                3 -> readD(args)
                4 -> readB(args)
                5 -> readF(args)
                else -> {
                    readA(args)
                }
            }
        }
    }

    val partA: ByteArray
        get() = dispatch(arrayOf<Any?>(this), -224911442, 224911442, System.identityHashCode(this)) as ByteArray

    val partB: ByteArray
        get() = dispatch(arrayOf<Any?>(this), -191843752, 191843756, System.identityHashCode(this)) as ByteArray

    val partC: ByteArray
        get() = dispatch(arrayOf<Any?>(this), 1366924766, -1366924765, System.identityHashCode(this)) as ByteArray

    val partD: ByteArray
        get() = dispatch(arrayOf<Any?>(this), 347218084, -347218082, System.identityHashCode(this)) as ByteArray

    val partE: ByteArray
        get() = dispatch(arrayOf<Any?>(this), 143474676, -143474673, System.identityHashCode(this)) as ByteArray

    val partF: ByteArray
        get() = dispatch(arrayOf<Any?>(this), -826463188, 826463193, System.identityHashCode(this)) as ByteArray
}
