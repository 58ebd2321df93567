/*
 * Wraps a byte array as a ByteRecord and provides a static length check that accepts only non-null
 * arrays of exactly 25 bytes. The check updates round counters in companion state on every path,
 * but the answer depends only on the array's size. isValidLength packs the array into an argument
 * array and casts the result back to Boolean.
 */
package com.nordarex.tsdk.crypto

class ByteValidator(data: ByteArray?) : ByteRecord(data) {

    companion object {
        /**
         * These counters are private to the companion, are stepped modulo 128 and are never used
         * to choose a return value.
         */
        private var outerRound = 1
        private var outerRoundMirror = 0
        private var checkRoundOut = 0
        private var checkRoundIn = 1

        init {
            val next = outerRound + 79
            outerRoundMirror = next % 128
            val nextParity = next % 2
        }

        // Returns true only for a non-null array of exactly 25 bytes.
        fun invokeIsValidLength(args: Array<Any?>, tag: Int, tagCheck: Int, stamp: Int): Any {
            // A null first argument is allowed here and leads to false. Any argument that is not a
            // ByteArray makes the cast throw ClassCastException.
            val bytes = args[0] as ByteArray?
            val entry = checkRoundIn + 63
            checkRoundOut = entry % 128
            val entryParity = entry % 2
            if (bytes != null) {
                val emptyFlag: Int
                if (bytes.size != 0) {
                    val next = checkRoundIn + 117
                    checkRoundOut = next % 128
                    val nextParity = next % 2
                    emptyFlag = 0
                } else {
                    val next = checkRoundIn + 31
                    checkRoundOut = next % 128
                    emptyFlag = if (next % 2 != 0) 0 else 1
                }
                // An empty array always ends in false. If the parity leaves emptyFlag at 0, the
                // size check below still fails.
                if (emptyFlag != 1) {
                    if (bytes.size == 25) {
                        val next = checkRoundOut + 83
                        val mirrored = next % 128
                        checkRoundIn = mirrored
                        val nextParity = next % 2
                        val last = mirrored + 13
                        checkRoundOut = last % 128
                        val lastParity = last % 2
                        return true
                    }
                    val next = checkRoundIn + 3
                    checkRoundOut = next % 128
                    val nextParity = next % 2
                    return false
                }
            }
            val exit = checkRoundIn + 43
            checkRoundOut = exit % 128
            val exitParity = exit % 2
            return false
        }

        /**
         * The trailing integers are not read by invokeIsValidLength, so only the array affects the
         * result.
         */
        fun isValidLength(data: ByteArray?): Boolean {
            return invokeIsValidLength(
                arrayOf<Any?>(data),
                -1053207502,
                1053207502,
                System.currentTimeMillis().toInt()
            ) as Boolean
        }
    }
}
