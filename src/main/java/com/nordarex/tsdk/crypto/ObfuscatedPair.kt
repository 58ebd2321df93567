/*
 * Holds two strings and returns each one through a single static dispatch, whose arithmetic on the
 * selector, offset and identity hash picks readFirst or readSecond. Both readers share
 * stateCounter and branchCounter in the companion and return only on the parity branch they check.
 */
package com.nordarex.tsdk.crypto

class ObfuscatedPair(private val first: String, private val second: String) {
    fun firstValue(): String {
        // The selector and offset passed here sum to 1, while those in secondValue sum to 0.
        return dispatch(arrayOf(this), -1171219310, 1171219311, System.identityHashCode(this)) as String
    }

    fun secondValue(): String {
        return dispatch(arrayOf(this), 1312545531, -1312545531, System.identityHashCode(this)) as String
    }

    companion object {
        private var stateCounter = 0
        private var branchCounter = 1

        // Obfuscated selector: a result of 1 reads the first value, any other the second.
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, offset: Int, identityHash: Int): Any? {
            val notOffset = offset.inv()
            val notHash = identityHash.inv()
            val notSelector = selector.inv()
            val neither = (selector or offset).inv()
            return if (selector * 371 + offset * 371 +
                ((notOffset or notHash).inv() or (notSelector or identityHash).inv()) * -370 +
                ((identityHash or notOffset).inv() or (notHash or notSelector).inv() or neither) * -370 +
                neither * 370 == 1
            ) readFirst(args) else readSecond(args)
        }

        private fun readFirst(args: Array<Any?>): Any? {
            val pair = args[0] as ObfuscatedPair
            val state = stateCounter
            val sum = state + 96
            // ~sum + 2 * sum equals sum - 1, so next is stateCounter + 95; stateCounter 0 gives
            // 95, which is odd.
            val next = sum.inv() + ((sum and 0.inv()) shl 1)
            branchCounter = next % 128
            val value = pair.first
            if (next % 2 != 0) {
                // (a and b) + (a or b) equals a + b, so check is stateCounter + 13, which is odd
                // for any even stateCounter, and value is returned.
                val check = (state and 0xd) + (state or 0xd)
                branchCounter = check % 128
                if (check % 2 != 0) {
                    return value
                }
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        private fun readSecond(args: Array<Any?>): Any? {
            val pair = args[0] as ObfuscatedPair
            val state = stateCounter
            // Because 2 * (a or b) - (a xor b) equals a + b, these steps reduce mixed to
            // stateCounter + 97.
            val combined = state or 0x61
            val doubled = combined shl 1
            val negated = -((state and 0x61).inv() and combined)
            val mixed = ((doubled or negated) shl 1) - (negated xor doubled)
            val next = mixed % 128
            branchCounter = next
            val value = pair.second
            // By the same identity check is next + 103. From stateCounter 0, next is 97 and check
            // is 200, so stateCounter becomes 72. An even stateCounter always gives an odd next
            // and an even check, so the counter stays even.
            val check = ((next or 0x67) shl 1) - (next xor 0x67)
            stateCounter = check % 128
            if (check % 2 == 0) {
                return value
            }
            throw NullPointerException()
        }
    }
}
